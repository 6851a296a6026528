/*
 * Lets a pullable view report whether it can currently be pulled down or up.
 */
package com.selnefen.lvbb.util.pulldownlistview;

public interface Pullable {
	
	/**
	 * 判断是否可以下拉，如果不需要下拉功能可以直接返回false
	 * @return true如果可以下拉 false如果不可以
	 */
	 boolean canPullDown();
	 
	 /**
	  * 判断是否可以上拉，如果不需要上拉功能可以直接返回false
	  * @return true如果可以上拉 false如果不可以
	  */
     boolean canPullUp();
}
