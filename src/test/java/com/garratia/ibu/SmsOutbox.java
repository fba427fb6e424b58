package com.garratia.ibu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The user's phone: reads the SMS codes the server stand-in sends (its outbox file in java.io.tmpdir). */
public final class SmsOutbox {

    private static final File OUTBOX = new File(System.getProperty("java.io.tmpdir"), "ibu-sms-outbox.txt");

    /** Waits for an SMS to the phone and returns the last code sent to it. */
    public static String codeFor(final String phone) throws Exception {
        final String[] code = new String[1];
        TestEnv.until(() -> {
            if (!OUTBOX.isFile()) {
                return false;
            }
            List<String> lines = Files.readAllLines(OUTBOX.toPath(), StandardCharsets.UTF_8);
            for (String l : lines) {
                if (l.startsWith("[SMS] to " + phone + ": ")) {
                    code[0] = l.substring(l.lastIndexOf(' ') + 1);
                }
            }
            return code[0] != null;
        });
        return code[0];
    }

    /** A phone number no other test uses. */
    public static String newPhone() {
        return "139" + String.format("%08d", Math.abs(System.nanoTime() % 100000000L));
    }
}
