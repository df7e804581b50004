/*
 * Runs a real calendar and its minute-by-minute reminder monitor against a temporary agenda
 * folder. Two events at 0:00 today are added and edited as a user would, one with an on-time
 * reminder and one with none. The test then waits for the reminder popup and checks its labels. It
 * checks that the saved files record which reminder fired, closes the popup, and checks that the
 * alarm handler ran once.
 */
package com.quavonia.stackOvCalendar;

import static com.quavonia.stackOvCalendar.CalendarTesting.addEvent;
import static com.quavonia.stackOvCalendar.CalendarTesting.dayView;
import static com.quavonia.stackOvCalendar.CalendarTesting.edit;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quavonia.Fx;

import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.stage.Window;

class ReminderTest {

    /**
     * JUnit creates a fresh folder for each test and removes it afterwards, and the static save
     * location is pointed at it.
     */
    @TempDir
    Path agenda;

    /**
     * The popup is found among all open windows by its title, and the method returns null while
     * none is open.
     */
    private static Stage reminderStage() {
        return (Stage) Window.getWindows().stream()
                .filter(w -> w instanceof Stage && "Reminder".equals(((Stage) w).getTitle())).findFirst().orElse(null);
    }

    /**
     * Looks up a label by its id in the popup's scene.
     */
    private static String text(Stage stage, String id) {
        return ((Label) stage.getScene().getRoot().lookup("#" + id)).getText();
    }

    @Test
    void aPastOnTimeReminderShowsThePopupOnceAndNoneNeverFires() {
        // The location is set before the calendar is constructed.
        StackOvCalendar.agendaSaveLocation = agenda.toString();
        StackOvCalendar calendar = Fx.call(StackOvCalendar::new);
        // A copy-on-write list lets the handler append from whatever thread runs it while the test
        // thread reads.
        List<String> alarms = new CopyOnWriteArrayList<>();
        calendar.setAlarmTriggered(e -> alarms.add(calendar.getAlarmSummary() + " / " + calendar.getRepeatType()));

        // both at 0:00 today, a half hour that has passed
        DayView day = dayView(calendar);
        edit(calendar, addEvent(day, 0), "Dentist", "One time event", "On time");
        // Waiting for the pane to close keeps the next edit's wait for a visible pane from passing
        // early on this one.
        Fx.waitUntil("pane hidden", () -> !calendar.VIEW_EDIT_PANE.isVisible());
        edit(calendar, addEvent(day, 0), "Gym", "One time event", "None");

        // The wait allows up to 75 seconds, more than one pass of a monitor that checks once a
        // minute.
        Fx.waitUntil("reminder popup", 75, () -> reminderStage() != null && reminderStage().isShowing()
                && "Dentist".equals(text(reminderStage(), "LABEL_SUMMARY")));
        Stage popup = Fx.call(ReminderTest::reminderStage);
        Calendar today = Calendar.getInstance();
        Fx.run(() -> {
            assertEquals(today.get(Calendar.DAY_OF_MONTH) + "", text(popup, "LABEL_DAY_MONTH"));
            assertEquals(today.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH), text(popup, "LABEL_MONTH"));
            // Time 0 is the top of the day column, where both events were added.
            assertEquals(GraphicCalEvent.formatTimeRecord(0), text(popup, "LABEL_TIME"));
            // The description was never edited, so the new-event default shows.
            assertEquals("New event description", text(popup, "LABEL_DESCRIPTION"));
        });
        Fx.waitUntil("alarm handler", () -> !alarms.isEmpty());

        // Each event is saved as AGENDA, then the year, the English month name and the day of
        // month, then the summary's hash code as the file name.
        Path folder = agenda.resolve("AGENDA/" + today.get(Calendar.YEAR) + "/"
                + today.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + "/" + today.get(Calendar.DAY_OF_MONTH));
        // read returns an empty string while the file is missing, so the wait keeps polling.
        Fx.waitUntil("saved as triggered", () -> read(folder.resolve("" + "Dentist".hashCode()))
                .contains("<REMINDER_TRIGGERED>true</REMINDER_TRIGGERED>"));
        // The event whose reminder is None is saved as not triggered.
        assertTrue(read(folder.resolve("" + "Gym".hashCode())).contains("<REMINDER_TRIGGERED>false</REMINDER_TRIGGERED>"));

        Fx.click(Fx.call(() -> popup.getScene().getRoot().lookup("#LABEL_CLOSE")));
        Fx.waitUntil("popup closed", () -> !popup.isShowing());
        // There is exactly one alarm: the None event never fires, and Dentist fires only once.
        assertEquals(List.of("Dentist / One time event"), alarms);
    }

    private static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            return "";
        }
    }
}
