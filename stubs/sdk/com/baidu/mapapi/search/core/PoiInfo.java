// Stands in for the Baidu map SDK's com.baidu.mapapi.search.core.PoiInfo (a point of interest
// found by a place search), which no package registry serves. The app only names the class, as
// the row type of WorkEnum.SearchEnum's nearby-place searches, so it has no members here.
package com.baidu.mapapi.search.core;

public class PoiInfo {
}
