/*
 * Checks that the host plug-in bundle named by TestRunnerStartup.HOST is installed and in the OSGi
 * ACTIVE state.
 */
package com.st.stm32cube.common.projectcreation.ui.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class SmokeTest {

    @Test
    public void pluginIsActive() {
        Bundle bundle = Platform.getBundle(TestRunnerStartup.HOST);
        assertNotNull(bundle);
        assertEquals(Bundle.ACTIVE, bundle.getState());
    }
}
