// Stand-in for the Update Manager's utility (the host's code): it has no window here.
package com.adventnet.tools.update;

import java.awt.Component;

public class UpdateManagerUtil {

    public static Component getParent() {
        return null;
    }
}
