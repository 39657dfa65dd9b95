package org.dalvibex.util;

import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

/**
 * Makes globally unique ids, such as the one that marks a tournament
 * folder.
 */
public class GUID {
    private static Random random = new Random();
    private static SecureRandom secureRandom = new SecureRandom();

    private String seed;

    /**
     * @param seed text mixed into every id made.
     */
    public GUID(String seed) {
        this.seed = seed;
    }

    /**
     * Makes a new id, an MD5 digest of the seed, the time and a random
     * number, in the form XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX.
     *
     * @param secure true to draw the random number from a SecureRandom.
     */
    public String genRandomGUID(boolean secure) {
        long rand = secure ? secureRandom.nextLong() : random.nextLong();
        String text = seed + ":" + System.currentTimeMillis() + ":" + rand;
        return UUID.nameUUIDFromBytes(text.getBytes()).toString().toUpperCase();
    }

    /* end GUID */
}
