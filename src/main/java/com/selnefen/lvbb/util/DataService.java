/*
 * Wraps server calls as blocking static methods. Each one builds a fresh DefaultHttpClient, posts
 * its arguments (if any) as a UTF-8 URL-encoded form to the URL the caller passes, and returns the
 * response body as a string on status 200, or null otherwise. Most methods first pass their
 * required arguments to isvalideParame and return null without any request when one of them is
 * null or empty. The body is read by getBytes, which drains and closes the entity stream. Calls
 * share no state beyond the constants, so they can run in any order; getVersion turns every
 * exception into a null result, while the others propagate protocol and I/O errors to the caller.
 */
package com.selnefen.lvbb.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;

public class DataService {
	/**
	 * Passed as CoreConnectionPNames.CONNECTION_TIMEOUT, which is in milliseconds, so 500000 gives
	 * a connect limit of 500 seconds, about 8 minutes 20 seconds. It bounds only opening the
	 * connection, not waiting for response data. Methods that do not set it fall back to the
	 * client's default.
	 */
	private static final int TIME_OUT = 500000;
	/**
	 * Handed to every UrlEncodedFormEntity below, so any non-ASCII character in a form value is
	 * sent as its UTF-8 bytes, each written as a %XX escape; a character taking three bytes
	 * becomes three escapes.
	 */
	private static final String CHARSET = "utf-8";
	public static final String SUCCESS = "1";
	public static final String FAILURE = "0";
	/**
	 * Log tag for the response-size line written by getBytes.
	 */
	private static final String mTag = "DataService";

	/**
	 * 获取服务端最新版本信息
	 * 
	 * @param urlPath
	 * @return
	 */
	public static String getVersion(String urlPath) {
		// Stays null unless a 200 response arrives. Every exception below also leaves it null, so
		// callers cannot tell a network failure from a non-200 status.
		String result = null;
		try {
			HttpClient client = new DefaultHttpClient();
			// 请求超时
			HttpPost httppost = new HttpPost(urlPath);
			// Set on the client's params before execute, so it applies to this request's
			// connection; setting it after constructing the HttpPost makes no difference.
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
			HttpResponse ressponse = client.execute(httppost);
			// Only status 200 is accepted; any other code, including 201 or 204, returns null
			// without reading the body.
			if (ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = ressponse.getEntity().getContent();
				result = getBytes(is);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 登陆
	 */
	public static String login(String urlPath, String phone, String password) throws Exception {
		String result = null;
		// Both phone and password must be non-empty; otherwise no request is made and null is
		// returned, which is the same value a non-200 reply gives, so callers cannot tell the two
		// apart.
		if (isvalideParame(phone, password)) {
			HttpClient client = new DefaultHttpClient();
			// 请求超时
			HttpPost httppost = new HttpPost(urlPath);
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("phone", phone));
			pairs.add(new BasicNameValuePair("password", password));
			// The entity has to be attached before execute; without it the POST would go out with
			// an empty body, and the server would receive no credentials.
			httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			// Blocks the calling thread until the server replies or the connect timeout passes.
			// Unlike in getVersion, ClientProtocolException and IOException reach the caller.
			HttpResponse ressponse = client.execute(httppost);
			if (ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = ressponse.getEntity().getContent();
				result = getBytes(is);
			}
		}
		return result;
	}

	/**
	 * 驾驶数据
	 */
	public static String drvData(String urlPath, String lvbb_id) throws Exception {
		String result = null;
		// Sends a single lvbb_id field. The same shape recurs in messages, location, locateRecord
		// and vhStatus, which differ only by the URL the caller passes; vhStatus also skips the
		// timeout.
		if (isvalideParame(lvbb_id)) {
			HttpClient client = new DefaultHttpClient();
			// 请求超时
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
			HttpPost httppost = new HttpPost(urlPath);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("lvbb_id", lvbb_id));
			httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			HttpResponse ressponse = client.execute(httppost);
			if (ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = ressponse.getEntity().getContent();
				result = getBytes(is);
			}
		}
		return result;
	}

	/**
	 * 车型信息
	 */
	public static String vehicle(String urlPath, String owner_phone) throws Exception {
		String result = null;
		// Looks up by owner_phone alone; a null or empty phone returns null without contacting the
		// server.
		if (isvalideParame(owner_phone)) {
			HttpClient client = new DefaultHttpClient();
			// 请求超时
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
			HttpPost httppost = new HttpPost(urlPath);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("owner_phone", owner_phone));
			httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			HttpResponse ressponse = client.execute(httppost);
			if (ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = ressponse.getEntity().getContent();
				result = getBytes(is);
			}
		}
		return result;
	}

	/**
	 * 维修站
	 */
	public static String NearrepairStation(String urlPath, String lat, String lng) throws Exception {
		String result = null;
		// Sends only the coordinates, as the caller formatted them, with no paging fields, unlike
		// repairStation. lat and lng are neither parsed nor range-checked, so any non-empty text
		// such as "abc" is forwarded.
		if (isvalideParame(lat, lng)) {
			HttpClient client = new DefaultHttpClient();
			// 请求超时
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);

			HttpPost httppost = new HttpPost(urlPath);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("lat", lat));
			pairs.add(new BasicNameValuePair("lng", lng));
			httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			HttpResponse ressponse = client.execute(httppost);
			if (ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = ressponse.getEntity().getContent();
				result = getBytes(is);
			}
		}
		return result;
	}
	public static String repairStation(String urlPath, String lat, String lng,String page_num,String count) throws Exception {
		String result = null;
		// Only lat and lng are validated; page_num and count go into the form unchecked, so a null
		// or empty page value still triggers the request.
		if (isvalideParame(lat, lng)) {
			HttpClient client = new DefaultHttpClient();
			// 请求超时
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);

			HttpPost httppost = new HttpPost(urlPath);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("lat", lat));
			pairs.add(new BasicNameValuePair("lng", lng));
			// The body carries the fields in the order lat, lng, page_num, count, e.g.
			// lat=30.1&lng=120.2&page_num=1&count=10.
			pairs.add(new BasicNameValuePair("page_num", page_num));
			pairs.add(new BasicNameValuePair("count", count));
			httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			HttpResponse ressponse = client.execute(httppost);
			if (ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = ressponse.getEntity().getContent();
				result = getBytes(is);
			}
		}
		return result;
	}
	/**
	 *救援站
	 */
	public static String fixStation(String urlPath, String lat, String lng,String page_num,String count) throws Exception {
		String result = null;
		// Same four-field paged form as repairStation and chargeStation; only the URL chosen by
		// the caller separates these three.
		if (isvalideParame(lat, lng)) {
			HttpClient client = new DefaultHttpClient();
			// 请求超时
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);

			HttpPost httppost = new HttpPost(urlPath);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("lat", lat));
			pairs.add(new BasicNameValuePair("lng", lng));
			pairs.add(new BasicNameValuePair("page_num", page_num));
			pairs.add(new BasicNameValuePair("count", count));
			httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			HttpResponse ressponse = client.execute(httppost);
			if (ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = ressponse.getEntity().getContent();
				result = getBytes(is);
			}
		}
		return result;
	}
	/**
	 *救援站(附近的)
	 */
	public static String NearfixStation(String urlPath, String lat, String lng) throws Exception {
		String result = null;
		// Unpaged counterpart of fixStation, sending just lat and lng, like NearrepairStation and
		// NearchargeStation.
		if (isvalideParame(lat, lng)) {
			HttpClient client = new DefaultHttpClient();
			// 请求超时
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);

			HttpPost httppost = new HttpPost(urlPath);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("lat", lat));
			pairs.add(new BasicNameValuePair("lng", lng));
			httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			HttpResponse ressponse = client.execute(httppost);
			if (ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = ressponse.getEntity().getContent();
				result = getBytes(is);
			}
		}
		return result;
	}
public static String chargeStation(String urlPath, String lat, String lng,String page_num,String count) throws Exception {
		
		// Paged form identical to repairStation, with page_num and count forwarded without
		// validation.
		String result = null;
		if (isvalideParame(lat, lng)) {
			HttpClient client = new DefaultHttpClient();
			// 请求超时
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);

			HttpPost httppost = new HttpPost(urlPath);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("lat", lat));
			pairs.add(new BasicNameValuePair("lng", lng));
			pairs.add(new BasicNameValuePair("page_num", page_num));
			pairs.add(new BasicNameValuePair("count", count));
			httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			HttpResponse ressponse = client.execute(httppost);
			if (ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = ressponse.getEntity().getContent();
				result = getBytes(is);
			}
		}
		return result;
	}
public static String NearchargeStation(String urlPath, String lat, String lng) throws Exception {
	
	String result = null;
	// Two-field lat/lng form with no paging, matching NearrepairStation and NearfixStation.
	if (isvalideParame(lat, lng)) {
		HttpClient client = new DefaultHttpClient();
		// 请求超时
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);

		HttpPost httppost = new HttpPost(urlPath);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("lat", lat));
		pairs.add(new BasicNameValuePair("lng", lng));
		httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
		HttpResponse ressponse = client.execute(httppost);
		if (ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			InputStream is = ressponse.getEntity().getContent();
			result = getBytes(is);
		}
	}
	return result;
}
	/**
	 * 保险
	 */
	public static String insurance(String urlPath, String user_id, String vehicle_id) throws Exception {
		String result = null;
		// Both user_id and vehicle_id are required; if either is empty, the call returns null
		// locally.
		if (isvalideParame(user_id, vehicle_id)) {
			HttpClient client = new DefaultHttpClient();
			// 请求超时
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);

			HttpPost httppost = new HttpPost(urlPath);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("user_id", user_id));
			pairs.add(new BasicNameValuePair("vehicle_id", vehicle_id));
			httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			HttpResponse ressponse = client.execute(httppost);
			if (ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = ressponse.getEntity().getContent();
				result = getBytes(is);
			}
		}
		return result;
	}
	/**
	 * 保险激活
	 */
	public static String insuranceActive(String urlPath, String id) throws Exception {
		String result = null;
		// The body carries only the id field; an empty id skips the request.
		if (isvalideParame(id)) {
			HttpClient client = new DefaultHttpClient();
			// 请求超时
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);

			HttpPost httppost = new HttpPost(urlPath);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("id", id));
			httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			HttpResponse ressponse = client.execute(httppost);
			if (ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = ressponse.getEntity().getContent();
				result = getBytes(is);
			}
		}
		return result;
	}

	/**
	 * 消息提醒
	 */
	public static String messages(String urlPath, String lvbb_id) throws Exception {
		String result = null;
		// Identical single lvbb_id form to drvData, sent to whatever URL the caller supplies.
		if (isvalideParame(lvbb_id)) {
			HttpClient client = new DefaultHttpClient();
			// 请求超时
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
			HttpPost httppost = new HttpPost(urlPath);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("lvbb_id", lvbb_id));
			httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			HttpResponse ressponse = client.execute(httppost);
			if (ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = ressponse.getEntity().getContent();
				result = getBytes(is);
			}
		}
		return result;
	}

	/**
	 * 消息提醒list
	 */
	public static String messagesList(String urlPath, String lvbb_id, String msg_type, String page_num, String count)
			throws Exception {
		String result = null;
		// lvbb_id and msg_type gate the request, while page_num and count pass through unchecked;
		// for example, arguments ("id1", "2", null, "10") still post.
		if (isvalideParame(lvbb_id, msg_type)) {
			HttpClient client = new DefaultHttpClient();
			// 请求超时
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
			HttpPost httppost = new HttpPost(urlPath);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("lvbb_id", lvbb_id));
			pairs.add(new BasicNameValuePair("msg_type", msg_type));
			pairs.add(new BasicNameValuePair("page_num", page_num));
			pairs.add(new BasicNameValuePair("count", count));
			httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			HttpResponse ressponse = client.execute(httppost);
			if (ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = ressponse.getEntity().getContent();
				result = getBytes(is);
			}
		}
		return result;
	}

	/**
	 * 修改密码
	 */
	public static String modifyPassword(String urlPath, String phone, String oldpwd, String newpwd, String newpwdrep)
			throws Exception {
		String result = null;
		// All four values must be non-empty, but newpwd and newpwdrep are not compared here; both
		// are posted exactly as given.
		if (isvalideParame(phone, oldpwd, newpwd, newpwdrep)) {
			HttpClient client = new DefaultHttpClient();
			// 请求超时
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
			HttpPost httppost = new HttpPost(urlPath);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("phone", phone));
			pairs.add(new BasicNameValuePair("oldpwd", oldpwd));
			pairs.add(new BasicNameValuePair("newpwd", newpwd));
			pairs.add(new BasicNameValuePair("newpwdrep", newpwdrep));
			httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			HttpResponse ressponse = client.execute(httppost);
			if (ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = ressponse.getEntity().getContent();
				result = getBytes(is);
			}
		}
		return result;
	}
	/**
	 * 位置分析
	 */
	
	public static String location(String urlPath,String lvbb_id) throws Exception {
		String result = null;
		// Same lvbb_id-only form as drvData.
		if (isvalideParame(lvbb_id)) {
			HttpClient client = new DefaultHttpClient();
			// 请求超时
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
			HttpPost httppost = new HttpPost(urlPath);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("lvbb_id", lvbb_id));
			httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			HttpResponse ressponse = client.execute(httppost);
			Log.i("ttt", httppost+" ddd   "+pairs);
			if (ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = ressponse.getEntity().getContent();
				result = getBytes(is);
			}
		}
		return result;
	

	}
	/**报丢
	 * @param urlPath
	 * @param vehicle_id
	 * @return
	 * @throws Exception
	 */
	public static String addMissing(String urlPath,String vehicle_id,String address,String
			miss_time, String claim_address,String claim_time) throws Exception {
		String result = null;
		// All five values must be non-empty before anything is sent, so a report without
		// claim_address or claim_time cannot be submitted through this method.
		if (isvalideParame(vehicle_id,address,miss_time,claim_address,claim_time)) {
			HttpClient client = new DefaultHttpClient();
			// 请求超时
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
			HttpPost httppost = new HttpPost(urlPath);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("vehicle_id", vehicle_id));
			pairs.add(new BasicNameValuePair("address", address));
			pairs.add(new BasicNameValuePair("claim_address", claim_address));
			pairs.add(new BasicNameValuePair("claim_time", claim_time));
			// miss_time is appended last even though it is the third parameter, so the encoded
			// body order is vehicle_id, address, claim_address, claim_time, miss_time.
			pairs.add(new BasicNameValuePair("miss_time", miss_time));
			httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			HttpResponse ressponse = client.execute(httppost);
			if (ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = ressponse.getEntity().getContent();
				result = getBytes(is);
			}
		}
		return result;
	}
	/**撤报
	 * @param urlPath
	 * @param vehicle_id
	 * @return
	 * @throws Exception
	 */
	public static String dismissMissing(String urlPath,String vehicle_id) throws Exception {
		String result = null;
		// Sends only vehicle_id. queryMissing posts the identical form, so the URL alone selects
		// between the two operations.
		if (isvalideParame(vehicle_id)) {
			HttpClient client = new DefaultHttpClient();
			// 请求超时
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
			HttpPost httppost = new HttpPost(urlPath);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("vehicle_id", vehicle_id));

			httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			HttpResponse ressponse = client.execute(httppost);
			if (ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = ressponse.getEntity().getContent();
				result = getBytes(is);
			}
		}
		return result;
	}
	/**查询报丢
	 * @param urlPath
	 * @param vehicle_id
	 * @return
	 * @throws Exception
	 */
	public static String queryMissing(String urlPath,String vehicle_id) throws Exception {
		String result = null;
		// Single vehicle_id form, the same as dismissMissing, queryClaim and getNews.
		if (isvalideParame(vehicle_id)) {
			HttpClient client = new DefaultHttpClient();
			// 请求超时
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
			HttpPost httppost = new HttpPost(urlPath);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("vehicle_id", vehicle_id));
			httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			HttpResponse ressponse = client.execute(httppost);
			if (ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = ressponse.getEntity().getContent();
				result = getBytes(is);
			}
		}
		return result;
	}
	/**
	 * 车辆定位查询
	 */
	
	public static String locateRecord(String urlPath, String lvbb_id) throws Exception {
		String result = null;
		// Same single lvbb_id form as drvData; locateList is the variant that adds a day field.
		if (isvalideParame(lvbb_id)) {
			HttpClient client = new DefaultHttpClient();
			// 请求超时
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
			HttpPost httppost = new HttpPost(urlPath);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("lvbb_id", lvbb_id));
			httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			HttpResponse ressponse = client.execute(httppost);
			if (ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = ressponse.getEntity().getContent();
				result = getBytes(is);
			}
		}
		return result;
	}

	/**
	 * 车辆定位查询list
	 */
	public static String locateList(String urlPath, String lvbb_id, String day) throws Exception {
		String result = null;
		// Both lvbb_id and day must be non-empty; day is forwarded as the caller formats it, with
		// no parsing here.
		if (isvalideParame(lvbb_id, day)) {
			HttpClient client = new DefaultHttpClient();
			// 请求超时
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
			HttpPost httppost = new HttpPost(urlPath);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("lvbb_id", lvbb_id));
			pairs.add(new BasicNameValuePair("day", day));
			httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			HttpResponse response = client.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = response.getEntity().getContent();
				result = getBytes(is);
			}
		}
		return result;
	}

	/**
	 * 新闻
	 */
	public static String getNews(String urlPath, String vehicle_id) throws Exception {
		String result = null;
		// Keyed by vehicle_id, which is also the sole field of queryMissing, dismissMissing and
		// queryClaim.
		if (isvalideParame(vehicle_id)) {
			HttpClient client = new DefaultHttpClient();
			// 请求超时
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
			HttpPost httppost = new HttpPost(urlPath);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("vehicle_id", vehicle_id));
			httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			HttpResponse ressponse = client.execute(httppost);
			if (ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = ressponse.getEntity().getContent();
				result = getBytes(is);
			}
		}
		return result;
	}
	/**
	 * 新闻类型
	 */
	public static String getNewsType(String urlPath, String type) throws Exception {
		String result = null;
		// A single type value is required; an empty string returns null without a request.
		if (isvalideParame(type)) {
			HttpClient client = new DefaultHttpClient();
			// 请求超时
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
			HttpPost httppost = new HttpPost(urlPath);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("type", type));
			httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			HttpResponse ressponse = client.execute(httppost);
			if (ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = ressponse.getEntity().getContent();
				result = getBytes(is);
			}
		}
		return result;
	}

	/**
	 * 新增理赔 phone, bank, bank_no
	 */
	public static String addClaim(String urlPath, String phone, String bank, String bank_no) throws Exception {
		String result = null;
		// phone, bank and bank_no must all be non-empty; bank_no is posted as given, with no
		// format check.
		if (isvalideParame(phone, bank, bank_no)) {
			HttpClient client = new DefaultHttpClient();
			// 请求超时
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
			HttpPost httppost = new HttpPost(urlPath);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("phone", phone));
			pairs.add(new BasicNameValuePair("bank", bank));
			pairs.add(new BasicNameValuePair("bank_no", bank_no));
			httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			HttpResponse ressponse = client.execute(httppost);
			if (ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = ressponse.getEntity().getContent();
				result = getBytes(is);
			}
		}
		return result;
	}

	/**
	 * 查询理赔
	 */
	public static String queryClaim(String urlPath, String vehicle_id) throws Exception {
		String result = null;
		// An empty vehicle_id returns null locally; otherwise the three-step pattern is the same:
		// build the form, execute, then read the body only on 200.
		if (isvalideParame(vehicle_id)) {
			HttpClient client = new DefaultHttpClient();
			// 请求超时
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
			HttpPost httppost = new HttpPost(urlPath);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("vehicle_id", vehicle_id));
			httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			HttpResponse ressponse = client.execute(httppost);
			if (ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = ressponse.getEntity().getContent();
				result = getBytes(is);
			}
		}
		return result;
	}

	/**
	 * 确认理赔 vehicle_id，user_result，user_desc
	 */
	public static String confirmClaim(String urlPath, String vehicle_id, String user_result, String user_desc)
			throws Exception {
		String result = null;
		// Unlike most methods here, nothing is validated: a null or empty vehicle_id, user_result
		// or user_desc still produces a request, so an empty user_desc can be submitted.
		HttpClient client = new DefaultHttpClient();
		// 请求超时
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
		HttpPost httppost = new HttpPost(urlPath);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("vehicle_id", vehicle_id));
		pairs.add(new BasicNameValuePair("user_result", user_result));
		pairs.add(new BasicNameValuePair("user_desc", user_desc));
		httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
		HttpResponse ressponse = client.execute(httppost);
		if (ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			InputStream is = ressponse.getEntity().getContent();
			result = getBytes(is);
		}
		return result;
	}
	// 时间分析 lvbb_id,start,end

	public static String timeQua(String urlPath, String lvbb_id, String start, String end) throws Exception {
		String result = null;
		// lvbb_id, start and end must all be non-empty; start and end are not checked against each
		// other, so a start later than end is still posted.
		if (isvalideParame(lvbb_id, start, end)) {
			HttpClient client = new DefaultHttpClient();
			// 请求超时
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
			HttpPost httppost = new HttpPost(urlPath);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("lvbb_id", lvbb_id));
			pairs.add(new BasicNameValuePair("start", start));
			pairs.add(new BasicNameValuePair("end", end));
			httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			HttpResponse ressponse = client.execute(httppost);
			if (ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = ressponse.getEntity().getContent();
				result = getBytes(is);
			}
		}
		return result;
	}

	/**
	 * 无参数请求
	 * @param urlPath
	 * @return
	 * @throws Exception
	 */
	public static String lanDing(String urlPath) throws Exception {
		String result = null;
		// No entity is set, so the POST goes out with an empty body, and there is no argument
		// check; the URL is the only input.
		HttpClient client = new DefaultHttpClient();
		// 请求超时
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
		HttpPost httppost = new HttpPost(urlPath);
		HttpResponse ressponse = client.execute(httppost);
		if (ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			InputStream is = ressponse.getEntity().getContent();
			result = getBytes(is);
		}
		return result;
	}
	/**
	 * 广告滚动条
	 */
	public static String adBanner(String urlPath) throws Exception {
		String result = null;
		// Same bodyless POST as lanDing, with the connect timeout set and no argument check.
		HttpClient client = new DefaultHttpClient();
		//请求超时
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
		HttpPost httppost = new HttpPost(urlPath);
		HttpResponse ressponse = client.execute(httppost);
		if(ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			InputStream is = ressponse.getEntity().getContent();
			result = getBytes(is);
		}
		return result;
	}
	/**
	 * 首页新闻
	 */
	public static String toponeNews(String urlPath) throws Exception {
		String result = null;
		// Another bodyless POST identical in shape to lanDing and adBanner.
		HttpClient client = new DefaultHttpClient();
		//请求超时
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
		HttpPost httppost = new HttpPost(urlPath);
		HttpResponse ressponse = client.execute(httppost);
		if(ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			InputStream is = ressponse.getEntity().getContent();
			result = getBytes(is);
		}
		return result;
	}
	/**
	 * 新闻列表
	 */
	public static String newsList(String urlPath,String page_num,String count) throws Exception {
		String result = null;
		// Neither validation nor the connect timeout is applied here, so the client's default
		// timeout governs, and empty paging values are still sent.
		HttpClient client = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(urlPath);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("page_num", page_num));
		pairs.add(new BasicNameValuePair("count", count));
		httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
		HttpResponse ressponse = client.execute(httppost);
		if(ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			InputStream is = ressponse.getEntity().getContent();
			result = getBytes(is);
		}
		return result;
	}
	/**
	 * 车况
	 */
	public static String vhStatus(String urlPath,String lvbb_id) throws Exception {
		String result = null;
		// lvbb_id is validated but no timeout is set, so unlike drvData this request uses the
		// client's default connect timeout.
		if(isvalideParame(lvbb_id)){
			HttpClient client = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(urlPath);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("lvbb_id", lvbb_id));
			httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			HttpResponse ressponse = client.execute(httppost);
			if(ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){	
				InputStream is = ressponse.getEntity().getContent();
				result = getBytes(is);	
			}	
		}
		return result;
	}
	/**
	 * 意见反馈
	 * @param urlPath
	 * @return
	 * @throws Exception
	 */
	public static String suggestion(String urlPath, String user_id,String suggestion) throws Exception {
		String result = null;
		// Both user_id and the suggestion text must be non-empty; the text is URL-encoded as
		// UTF-8, so line breaks and non-ASCII characters are escaped rather than breaking the
		// form.
		if(isvalideParame(user_id,suggestion)){
			HttpClient client = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(urlPath);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("user_id", user_id));
			pairs.add(new BasicNameValuePair("suggestion", suggestion));
			httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			HttpResponse ressponse = client.execute(httppost);
			if(ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){	
				InputStream is = ressponse.getEntity().getContent();
				result = getBytes(is);	
			}	
		}
		return result;
	}
	/**
	 * 上传推送唯一标示Id
	 * @param urlPath
	 * @param user_id
	 * @param client_id 唯一值
	 * @return
	 * @throws Exception
	 */
	public static String saveToken(String urlPath,String user_id,String client_id) throws Exception {
		String result = null;
		// Only user_id is checked; client_id is posted unchecked, so a null or empty client_id
		// still reaches the request.
		if(isvalideParame(user_id)){
			HttpClient client = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(urlPath);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("user_id", user_id));
			pairs.add(new BasicNameValuePair("client_id", client_id));
			httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			HttpResponse ressponse = client.execute(httppost);
			if(ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){	
				InputStream is = ressponse.getEntity().getContent();
				result = getBytes(is);	
			}	
		}
		return result;
	}
	/**
	 * 删除推送唯一标示Id
	 * @param urlPath
	 * @param user_id
	 * @param client_id 唯一值
	 * @return
	 * @throws Exception
	 */
	public static String delToken(String urlPath,String user_id, String client_id) throws Exception {
		String result = null;
		// Same two-field form as saveToken, with only user_id checked; the two methods differ only
		// by the URL passed in.
		if(isvalideParame(user_id)){
			HttpClient client = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(urlPath);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("user_id", user_id));
			pairs.add(new BasicNameValuePair("client_id", client_id));
			httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			HttpResponse ressponse = client.execute(httppost);
			if(ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){	
				InputStream is = ressponse.getEntity().getContent();
				result = getBytes(is);	
			}	
		}
		return result;
	}
	/**
	 * 全天短信报警提醒
	 * @param urlPath
	 * @return
	 * @throws Exception
	 */
	public static String AllLose(String urlPath,String lng,String lat,String user_id) throws Exception {
		String result = null;
		// Only lng is validated; lat and user_id are sent unchecked, so a call with lng set but
		// lat empty still goes out. The argument order is lng then lat, the reverse of the station
		// methods.
		if(isvalideParame(lng)){
			HttpClient client = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(urlPath);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("lng", lng));
			pairs.add(new BasicNameValuePair("lat", lat));
			pairs.add(new BasicNameValuePair("user_id", user_id));
			httppost.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			Log.i("zzzzzzzzzzzzzz", urlPath+pairs.get(0)+(pairs.get(1)));
			HttpResponse ressponse = client.execute(httppost);
			if(ressponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){	
				InputStream is = ressponse.getEntity().getContent();
				result = getBytes(is);	
			}	
		}
		return result;
	}
	/**
	 * 判断参数合法性
	 * 
	 * @param param
	 * @return
	 */
	public static boolean isvalideParame(String... param) {
		int i = 0;
		// Returns false at the first null or zero-length argument; for example, ("138", "", null)
		// stops at index 1. A string of spaces passes because TextUtils.isEmpty checks only null
		// and length. A call with no arguments returns true because the loop never runs.
		for (i = 0; i < param.length; i++) {
			// The empty then-branch means a non-empty value simply continues to the next index.
			if (!TextUtils.isEmpty(param[i])) {
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * 读取输入流为字符串
	 */
	public static String getBytes(InputStream is) throws Exception {
		int len = 0;
		// Each read fills at most 512 bytes, and exactly len of them are appended, so a 1200-byte
		// body could arrive as 512, 512 and 176. The loop ends only when read returns -1 at end of
		// stream, and it blocks until then.
		byte buf[] = new byte[512];

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((len = is.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		// The stream is closed here after it has been fully drained; the callers above never close
		// it themselves.
		is.close();
		// flush changes nothing on a ByteArrayOutputStream, since the bytes are already in its
		// buffer.
		bos.flush();
		// Only the response's size is logged, not its personal and account data. Decoding uses
		// the platform default charset (UTF-8 on Android), not CHARSET; CHARSET is applied only
		// when encoding request forms.
		Log.e(mTag, "response: " + bos.size() + " bytes");
		// A zero-length 200 body yields an empty string rather than null, so callers get "" for an
		// empty successful reply and null for a non-200 status or skipped request.
		return bos.toString();
	}

}
