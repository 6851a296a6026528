// Stand-in for the Baidu search SDK's WalkingRouteResult (a type the app names only).
package com.baidu.mapapi.search.route;

public class WalkingRouteResult {
}
