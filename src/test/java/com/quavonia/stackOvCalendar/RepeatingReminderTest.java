package com.quavonia.stackOvCalendar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quavonia.Fx;
import com.quavonia.PopUpNotify.PopUpNotify;

import javafx.stage.Stage;

/**
 * Runs the reminder monitor's passes by hand at chosen clock times, as its loop does once a minute.
 * A class of its own: every calendar's monitor thread lives on in the JVM and shares the static
 * agenda location, so these fast tests stay clear of ReminderTest's real one-minute loop.
 */
class RepeatingReminderTest {

    @TempDir
    Path agenda;

    private final List<String> alarms = Collections.synchronizedList(new ArrayList<>());
    private StackOvCalendar.CalendarMonitor monitor;

    @BeforeEach
    void createTheMonitor() {
        StackOvCalendar.agendaSaveLocation = agenda.toString();
        StackOvCalendar calendar = Fx.call(StackOvCalendar::new);
        calendar.setAlarmTriggered(e -> alarms.add(calendar.getAlarmSummary()));
        monitor = calendar.new CalendarMonitor();
        monitor.notification = Fx.call(PopUpNotify::new);
        monitor.stage = Fx.call(Stage::new);
    }

    /** Saves an event at 9:00 in the folder its repeat mode uses. */
    private void save(String summary, String repeat, String reminder, String folder, int dayWeek, int dayMonth, int month) throws Exception {
        CalendarEvent evt = new CalendarEvent();
        evt.summaryText = summary;
        evt.description = "";
        evt.start_minute = 18;
        evt.end_minute = 20;
        evt.repeat = repeat;
        evt.reminder = reminder;
        evt.DAY_WEEK = dayWeek;
        evt.DAY_MONTH = dayMonth;
        evt.MONTH = month;
        evt.path = Files.createDirectories(agenda.resolve("AGENDA/" + folder)).resolve("" + summary.hashCode()).toString();
        GraphicCalEvent.saveEvent(evt);
    }

    /** Sets the monitor's clock, loads the coming two weeks and checks them, as one pass does. */
    private List<String> passAt(int year, int month, int day) throws Exception {
        monitor.internalCLK.set(year, month, day, 10, 0, 0);
        for (String step : List.of("loadEventsThatMyTriggerReminder", "checkMonitoredEvents")) {
            Method method = StackOvCalendar.CalendarMonitor.class.getDeclaredMethod(step);
            method.setAccessible(true);
            method.invoke(monitor);
        }
        List<String> sorted = new ArrayList<>(alarms);
        Collections.sort(sorted);
        return sorted;
    }

    @Test
    void aDailyReminderFiresOnceADay() throws Exception {
        save("Standup", "Daily", "On time", "Daily", 0, 0, 0);

        assertEquals(List.of("Standup"), passAt(2027, Calendar.JANUARY, 25));
        // a reload the same day does not remind again, the next day does
        assertEquals(List.of("Standup"), passAt(2027, Calendar.JANUARY, 25));
        assertEquals(List.of("Standup", "Standup"), passAt(2027, Calendar.JANUARY, 26));
    }

    @Test
    void weeklyMonthlyAndYearlyRemindersWaitForTheirOwnDate() throws Exception {
        save("Review", "Weekly", "1 day", "Weekly/" + Calendar.WEDNESDAY, Calendar.WEDNESDAY, 0, 0);
        save("Rent", "Monthly", "On time", "Monthly/2", 0, 2, 0);
        save("Birthday", "Yearly", "On time", "Yearly/" + Calendar.JANUARY + "/2", 0, 2, Calendar.JANUARY);

        // Saturday 25 December: the weekly one is on Wednesday 29th, the others early next month and year
        assertEquals(List.of(), passAt(2027, Calendar.DECEMBER, 25));
        assertEquals(List.of("Review"), passAt(2027, Calendar.DECEMBER, 28));
        assertEquals(List.of("Birthday", "Rent", "Review"), passAt(2028, Calendar.JANUARY, 2));
    }
}
