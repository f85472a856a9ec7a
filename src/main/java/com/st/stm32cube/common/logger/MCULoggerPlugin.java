package com.st.stm32cube.common.logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Logging into the Eclipse error log.
 */
public class MCULoggerPlugin {

  private MCULoggerPlugin() {
  }

  /**
   * Logs the exception as an error of that plug-in; prints its stack trace when not running in
   * OSGi.
   */
  public static void logException(String pluginId, Throwable e) {
    Bundle bundle = FrameworkUtil.getBundle(MCULoggerPlugin.class);
    if (bundle == null) {
      e.printStackTrace();
      return;
    }
    Platform.getLog(bundle).log(new Status(IStatus.ERROR, pluginId, e.getMessage(), e));
  }
}
