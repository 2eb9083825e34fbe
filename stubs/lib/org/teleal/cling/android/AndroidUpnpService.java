/*
 * Stand-in for Cling 1.0's org.teleal.cling.android.AndroidUpnpService: the handle an Android
 * Service's binder hands out to reach the running jUPnP stack (only the members callers use).
 */
package org.teleal.cling.android;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

public interface AndroidUpnpService {

    Registry getRegistry();

    ControlPoint getControlPoint();
}
