// Stand-in for the Baidu map SDK's MapPoi (a type the app names only).
package com.baidu.mapapi.map;

public class MapPoi {
}
