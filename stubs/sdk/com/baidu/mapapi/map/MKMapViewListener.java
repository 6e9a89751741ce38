// Stand-in for the Baidu map SDK's MKMapViewListener: only held as a field by the app, no members used.
package com.baidu.mapapi.map;

public interface MKMapViewListener {
}
