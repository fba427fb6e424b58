/* Stand-in for the Baidu map engine controller type; the code only declares fields of it. */
package com.baidu.nplatform.comapi.map;

public class MapController {
}
