// Stand-in for the Baidu search SDK's TransitRouteResult (a type the app names only).
package com.baidu.mapapi.search.route;

public class TransitRouteResult {
}
