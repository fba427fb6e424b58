/*
 * Reacts to day/night notifications by passing type 1 events to the map's style mode and switching
 * a navigator setting on or off.
 */
package com.baidu.navisdk.ui.routeguide;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.navisdk.comapi.commontool.BNDayNightChangedObserver;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;

class BNavigator$4 implements BNDayNightChangedObserver
{
  final BNavigator navigator;

  BNavigator$4(BNavigator navigator)
  {
    this.navigator = navigator;
  }

  @Override
  public void update(BNSubject o, int type, int event, Object arg)
  {
    // Notifications of any other type change nothing.
    if (type == 1)
    {
      BNMapController.getInstance().setStyleMode(event);
      if (2 == event)
        BNavigator.access$9500(this.navigator, true);
    }
    else
    {
      return;
    }
    // Only reached for type 1, so event 2 passes true and event 3 passes false.
    if (3 == event)
    {
      BNavigator.access$9500(this.navigator, false);
      return;
    }
  }
}
