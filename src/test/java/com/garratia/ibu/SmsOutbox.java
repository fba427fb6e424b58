package com.garratia.ibu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The user's phone: reads the SMS codes and pushes the server stand-in sends (its outbox file in java.io.tmpdir). */
public final class SmsOutbox {

    private static final File OUTBOX = new File(System.getProperty("java.io.tmpdir"), "ibu-sms-outbox.txt");

    private static final java.util.Map<String, Integer> READ = new java.util.HashMap<>();
    /** SMS sent before this run are not for us. */
    private static final int START = lines().size();

    private static List<String> lines() {
        try {
            return OUTBOX.isFile() ? Files.readAllLines(OUTBOX.toPath(), StandardCharsets.UTF_8) : new java.util.ArrayList<>();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for a new SMS to the phone (one not read before) and returns its code. */
    public static String codeFor(final String phone) throws Exception {
        final String[] code = new String[1];
        TestEnv.until(() -> {
            List<String> lines = lines();
            for (int i = Math.max(READ.getOrDefault(phone, -1) + 1, START); i < lines.size(); i++) {
                if (lines.get(i).startsWith("[SMS] to " + phone + ": ")) {
                    code[0] = lines.get(i).substring(lines.get(i).lastIndexOf(' ') + 1);
                    READ.put(phone, i);
                    return true;
                }
            }
            return false;
        });
        return code[0];
    }

    /** The phone got this message (an SMS or a push) during this run. */
    public static boolean received(String message) {
        return lines().lastIndexOf(message) >= START;
    }

    /** A phone number no other test uses. */
    public static String newPhone() {
        return "139" + String.format("%08d", Math.abs(System.nanoTime() % 100000000L));
    }
}
