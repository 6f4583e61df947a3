// Stand-in for the server's persistence start-up (the host's code): this project reads no database, so it only logs.
package com.adventnet.persistence;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PersistenceInitializer {

    private static Logger logger = Logger.getLogger(PersistenceInitializer.class.getName());

    public static void loadPersistenceConfigurations() {
        logger.log(Level.INFO, "Persistence configurations loaded");
    }
}
