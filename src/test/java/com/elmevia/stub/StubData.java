package com.elmevia.stub;

import com.elmevia.stub.server.StubServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Test code alone: starts the stand-in server on a copy of its data (stubs/server) in which one
 * table is replaced. The stand-in's own accounts all start unpaid; a test that needs members, open
 * ring-back tone businesses, set tones or gift tones starts it with startPaid(), whose users are
 * those of src/test/resources/stub-server/users.tsv.
 */
public final class StubData {

    private StubData() {
    }

    public static StubServer startWith(String table, byte[] content) throws IOException {
        File data = Files.createTempDirectory("stub-server").toFile();
        data.deleteOnExit();
        for (File file : new File("stubs/server").listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        }
        Files.write(new File(data, table).toPath(), content);
        for (File file : data.listFiles()) {
            file.deleteOnExit();
        }
        System.setProperty("elmevia.server.data", data.getPath());
        try {
            return StubServer.startForApp();
        } finally {
            System.clearProperty("elmevia.server.data");
        }
    }

    public static StubServer startPaid() throws IOException {
        return startWith("users.tsv", Files.readAllBytes(Paths.get("src/test/resources/stub-server/users.tsv")));
    }
}
