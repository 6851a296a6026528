/*
 * Builds three shared widgets directly on the application context or on a bare activity, outside
 * any app screen, and checks one behaviour of each through its public methods and touch events.
 */
package com.selnefen.lvbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.selnefen.lvbb.util.BarSelect;
import com.selnefen.lvbb.util.DensityUtils;
import com.selnefen.lvbb.util.wight.PopupWindows;
import com.selnefen.lvbb.util.wight.SlideButton;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The shared widgets: the sensitivity bar, the slide switch and the popup base. */
@RunWith(LvbbTestRunner.class)
public class WidgetTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void barSelectTakesANodeSetBeforeItsFirstMeasure() {
		BarSelect bar = new BarSelect(app);
		// The node is set while the view has no width yet, before measure gives it 660 by 100.
		bar.setModel(2);
		bar.measure(View.MeasureSpec.makeMeasureSpec(660, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		// Node 2 of five on 660 px with a 30 px margin sits at x 330: the knob is there.
		assertTrue(bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 330, 50, 0)));
	}

	@Test
	public void slideButtonSwitchedOnStaysOnWhenHeldWithoutMoving() {
		SlideButton button = new SlideButton(app);
		button.setChecked(true);
		// Down and up at the same point, 1000 ms apart: a hold with no movement.
		button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		button.onTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 10, 0));
		// Lets any pending animation or delayed callback finish before the state is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(button.isChecked());
	}

	@Test
	public void popupTakesTheHeightItIsGivenInDp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The overrides are empty, so only the base constructor's sizing is tested.
		PopupWindows popup = new PopupWindows(activity, new View(activity), 150) {
			@Override
			public void init(View view) {
			}

			@Override
			public void isShow() {
			}
		};
		// Expected in pixels through dip2px, so the check holds at any test density.
		assertEquals(DensityUtils.dip2px(activity, 150), popup.getHeight());
	}
}
