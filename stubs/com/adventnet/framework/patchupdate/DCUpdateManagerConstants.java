// Stand-in for the Update Manager framework's constants (the host's code): the one this project reads.
package com.adventnet.framework.patchupdate;

import java.io.File;

public class DCUpdateManagerConstants {

    public static final String LNW_CONF_FILE = "conf" + File.separator + "User-Conf" + File.separator + "lnw-updates.conf";
}
