/*
 * Tests HDDMeter on the drive holding the temporary folder. It checks that monitoring needs a root
 * and that the figures and arc follow the drive's real usage. It also covers the colour change at
 * each of two thresholds, hiding on stop, a stop-then-start in one FX task, handing the drive to
 * the desktop's file browser, unit formatting, and equality by root.
 */
package com.quavonia.hddmeter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.filechooser.FileSystemView;

import org.junit.jupiter.api.Test;

import com.quavonia.Fx;

import javafx.scene.paint.Color;

class HDDMeterTest {

    /**
     * The temporary folder stands for its whole drive, since total and free space are those of the
     * partition holding it.
     */
    private static final File DRIVE = new File(System.getProperty("java.io.tmpdir"));

    @Test
    void monitoringShowsTheDriveFiguresAndWarnsNearFull() {
        HDDMeter meter = Fx.call(HDDMeter::new);
        // This runs off the FX thread and before setRoot, so it fails on the missing root.
        Exception notSet = assertThrows(Exception.class, meter::startMonitoring);
        assertEquals("Drive not set!", notSet.getMessage());

        meter.setRoot(DRIVE);
        Fx.show(meter);
        Fx.run(() -> start(meter));
        // The wait polls for up to 10 seconds until the arc reaches usage × 360 / 100; for
        // example, 45 % gives 162.
        Fx.waitUntil("figures shown", 10, () -> meter.labelPercent.getOpacity() == 1
                && meter.arcProgress.getLength() == meter.usage * 360 / 100);
        long total = DRIVE.getTotalSpace();
        int usage = (int) ((total - DRIVE.getFreeSpace()) * 100 / total);
        // Usage is computed as the meter does, (total − free) × 100 / total in long arithmetic,
        // truncated. Free space can change between the two readings, so one point of difference is
        // allowed.
        assertTrue(Math.abs(meter.usage - usage) <= 1, meter.usage + " against " + usage);
        Fx.run(() -> {
            // The expected texts are built from the meter's own freeSpace, so they match even if
            // the drive has changed since.
            assertEquals(FileSystemView.getFileSystemView().getSystemDisplayName(DRIVE), meter.labelDriveLabel.getText());
            assertEquals(meter.usage + "%", meter.labelPercent.getText());
            assertEquals("Total: " + meter.getFormatedData(total), meter.labelTotal.getText());
            assertEquals("Free: " + meter.getFormatedData(meter.freeSpace), meter.labelFree.getText());
            assertEquals("Used: " + meter.getFormatedData(total - meter.freeSpace), meter.labelUsed.getText());
        });

        // A first threshold one point below current usage is already passed, so the next update
        // turns the arc orange. Lowering the second threshold the same way then turns it red.
        meter.criticTreshold1 = meter.usage - 1;
        Fx.run(meter::updatePercentageAnimated);
        Fx.waitUntil("orange arc", () -> meter.arcProgress.getStroke().equals(Color.ORANGE));
        meter.criticTreshold2 = meter.usage - 1;
        Fx.run(meter::updatePercentageAnimated);
        Fx.waitUntil("red arc", () -> meter.arcProgress.getStroke().equals(Color.RED));

        // Stopping hides the whole meter, so the test polls until it is no longer visible.
        Fx.run(meter::stoptMonitoring);
        Fx.waitUntil("meter hidden", 10, () -> !meter.isVisible());
    }

    /**
     * Wraps the checked exception so that startMonitoring can run inside Fx.run.
     */
    private static void start(HDDMeter meter) {
        try {
            meter.startMonitoring();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void monitoringStartedAgainBeforeTheOldThreadWakesGoesOnUntilTheNextStop() {
        HDDMeter meter = Fx.call(HDDMeter::new);
        meter.setRoot(DRIVE);
        // A short refresh interval lets the first thread wake during the sleep below.
        meter.refreshInterval = 1;
        Fx.show(meter);
        Fx.run(() -> start(meter));
        // The stop and restart run in the same FX task, so no other FX work runs between them.
        Fx.run(() -> {
            meter.stoptMonitoring();
            start(meter);
        });
        Fx.sleep(1500);
        // The thread from the restart must still be running after the earlier thread has woken, so
        // the earlier thread's exit must not end the new monitoring.
        assertTrue(meter.monitoringThread.isAlive(), "still monitoring after the old thread woke");
        Fx.run(meter::stoptMonitoring);
        // Stopping ends the thread itself, not only the display.
        Fx.waitUntil("monitoring thread ended", () -> !meter.monitoringThread.isAlive());
    }

    @Test
    void openHandsTheDriveToTheFileBrowserAndTheClickReturns() throws Exception {
        // The pom points XDG_DATA_HOME and XDG_CONFIG_HOME into target/: the desktop's file browser
        // for folders is, here, a script that writes down the folder it is given.
        Path data = Paths.get(System.getenv("XDG_DATA_HOME"));
        // The script writes the folder path into this file, and the test reads it back.
        Path opened = data.resolve("opened");
        Path browser = data.resolve("browser.sh");
        Files.createDirectories(data.resolve("applications"));
        // The script echoes its first argument, the folder path, into the opened file.
        Files.writeString(browser, "#!/bin/sh\necho \"$1\" > " + opened + "\n");
        assertTrue(browser.toFile().setExecutable(true));
        // The desktop entry registers the script for inode/directory and passes the path as %f.
        Files.writeString(data.resolve("applications/test-browser.desktop"), "[Desktop Entry]\nType=Application\n"
                + "Name=Test browser\nExec=" + browser + " %f\nMimeType=inode/directory;\n");
        Path config = Files.createDirectories(Paths.get(System.getenv("XDG_CONFIG_HOME")));
        // mimeapps.list makes that entry the default handler for folders.
        Files.writeString(config.resolve("mimeapps.list"), "[Default Applications]\ninode/directory=test-browser.desktop\n");
        // A file left over from an earlier run would satisfy the wait below at once.
        Files.deleteIfExists(opened);

        HDDMeter meter = Fx.call(HDDMeter::new);
        meter.setRoot(DRIVE);
        Fx.show(meter);
        // As a click does, on the FX thread: Fx.run fails if it does not return.
        Fx.run(meter::OPEN_IN_EXPLORER);
        // The browser runs as its own process, so the test polls until the file holds the path.
        Fx.waitUntil("the file browser started", 10, () -> opened.toFile().length() > 0);
        // trim drops the newline that echo appends.
        assertEquals(DRIVE.toPath(), Paths.get(Files.readString(opened).trim()));
    }

    @Test
    void formattedDataPicksTheUnitBySize() {
        HDDMeter meter = Fx.call(HDDMeter::new);
        long k = 1024;
        // Below 1024, the size stays in bytes with no decimal place.
        assertEquals("1023 bytes", meter.getFormatedData(1023));
        // 1536 / 1024 = 1.5, shown with one decimal place in KB.
        assertEquals("1.5 KB", meter.getFormatedData(k + k / 2));
        assertEquals("2.0 MB", meter.getFormatedData(2 * k * k));
        // 1023 × 1024² bytes is still under one GB, so the size stays in MB.
        assertEquals("1023.0 MB", meter.getFormatedData(1023 * k * k));
        assertEquals("4.0 GB", meter.getFormatedData(4 * k * k * k));
        // 5 × 1024⁴ / 2 bytes is 2.5 TB.
        assertEquals("2.5 TB", meter.getFormatedData(5 * k * k * k * k / 2));
    }

    @Test
    void metersAreEqualWhenTheyWatchTheSameRoot() {
        HDDMeter one = Fx.call(HDDMeter::new);
        HDDMeter two = Fx.call(HDDMeter::new);
        one.setRoot(DRIVE);
        // A second File with the same path counts as equal and has the same hash code, while a
        // different path does not.
        two.setRoot(new File(DRIVE.getPath()));
        assertEquals(one, two);
        assertEquals(one.hashCode(), two.hashCode());
        two.setRoot(new File(DRIVE, "other"));
        assertNotEquals(one, two);
    }
}
