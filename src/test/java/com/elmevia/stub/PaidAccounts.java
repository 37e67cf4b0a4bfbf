package com.elmevia.stub;

import com.elmevia.stub.server.StubServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Test code alone: the stand-in server's own accounts all start unpaid. A test that needs members,
 * open ring-back tone businesses, set tones or gift tones starts it here, on a copy of its data
 * whose users are those of src/test/resources/stub-server/users.tsv.
 */
public final class PaidAccounts {

    private PaidAccounts() {
    }

    public static StubServer start() throws IOException {
        File data = Files.createTempDirectory("stub-server").toFile();
        for (File file : new File("stubs/server").listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        }
        Files.copy(new File("src/test/resources/stub-server/users.tsv").toPath(), new File(data, "users.tsv").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("elmevia.server.data", data.getPath());
        try {
            return StubServer.startForApp();
        } finally {
            System.clearProperty("elmevia.server.data");
        }
    }
}
