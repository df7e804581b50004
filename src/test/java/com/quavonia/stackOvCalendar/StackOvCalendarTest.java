/*
 * Exercises the calendar window end to end: every test builds it on the JavaFX thread through the
 * Fx helper, waits for the month grid to fill, then clicks or drags its nodes and checks labels,
 * layout and the files written under the agenda folder. Before each test, the static save location
 * is pointed at a fresh temporary directory, so saved events never leak between tests and
 * savedFiles sees only what that test wrote. Node state is read inside Fx.run or Fx.call, and
 * changes that finish later are awaited with Fx.waitUntil.
 */
package com.quavonia.stackOvCalendar;

import static com.quavonia.stackOvCalendar.CalendarTesting.addEvent;
import static com.quavonia.stackOvCalendar.CalendarTesting.dayView;
import static com.quavonia.stackOvCalendar.CalendarTesting.edit;
import static com.quavonia.stackOvCalendar.CalendarTesting.events;
import static com.quavonia.stackOvCalendar.CalendarTesting.summaries;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quavonia.Fx;

import javafx.scene.input.MouseEvent;

class StackOvCalendarTest {

    @TempDir
    Path agenda;

    /**
     * The location is a static field, so it must be set before any calendar is built; a second
     * calendar in the same test reads the same folder.
     */
    @BeforeEach
    void useTheTemporaryAgenda() {
        StackOvCalendar.agendaSaveLocation = agenda.toString();
    }

    /**
     * The grid is filled after updateCalendar returns, so callers get the calendar only once the
     * grid is visible and the month label has text.
     */
    private static StackOvCalendar calendar() {
        StackOvCalendar calendar = Fx.call(StackOvCalendar::new);
        Fx.run(calendar::updateCalendar);
        Fx.waitUntil("grid filled", () -> calendar.CALENDAR.isVisible() && !calendar.MONTH.getText().isEmpty());
        return calendar;
    }

    /**
     * Every child of the grid is expected to be a DayGraphic; index 0 is the top-left cell.
     */
    private static DayGraphic cell(StackOvCalendar calendar, int index) {
        return (DayGraphic) calendar.CALENDAR.getChildren().get(index);
    }

    private static String month(Calendar day) {
        return day.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
    }

    /**
     * Paths are made relative with '/' separators so they match the expected strings on any
     * platform, and sorted so the result does not depend on walk order.
     */
    private List<String> savedFiles() throws IOException {
        try (Stream<Path> files = Files.walk(agenda)) {
            return files.filter(Files::isRegularFile).map(f -> agenda.relativize(f).toString().replace(File.separatorChar, '/'))
                    .sorted().collect(Collectors.toList());
        }
    }

    /** Asserts the grid shows the month of first, starting on the Monday on or before it. */
    private static void assertGridOf(StackOvCalendar calendar, Calendar first) {
        // Cloned so stepping back to Monday leaves the caller's date untouched; a Thursday first
        // steps back three days.
        Calendar day = (Calendar) first.clone();
        while (day.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        assertEquals(month(first).toUpperCase(), calendar.MONTH.getText());
        assertEquals(first.get(Calendar.YEAR) + "", calendar.YEAR.getText());
        // Forty-two cells make six full weeks.
        for (int i = 0; i < 42; i++) {
            DayGraphic cell = cell(calendar, i);
            assertEquals(day.get(Calendar.DAY_OF_MONTH) + "", cell.LABEL.getText(), "cell " + i);
            // Compares dates without time of day; a day of the year never reaches 1000, so day 45
            // of year Y gives the unique key Y*1000+45.
            assertEquals(day.get(Calendar.YEAR) * 1000 + day.get(Calendar.DAY_OF_YEAR),
                    cell.getDate().get(Calendar.YEAR) * 1000 + cell.getDate().get(Calendar.DAY_OF_YEAR), "cell " + i);
            // Days of the shown month are fully opaque and the spill-over days from neighbouring
            // months are dimmed to 0.2.
            assertEquals(day.get(Calendar.MONTH) == first.get(Calendar.MONTH) ? 1 : 0.2, cell.LABEL.getOpacity(), "cell " + i);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Test
    void gridStartsOnTheMondayOnOrBeforeTheFirstAndMonthArrowsRollTheYear() {
        StackOvCalendar calendar = calendar();
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        Fx.run(() -> assertGridOf(calendar, first));

        // Each click is awaited before the next, so the label is checked for every month up to
        // December.
        while (first.get(Calendar.MONTH) != Calendar.DECEMBER) {
            first.add(Calendar.MONTH, 1);
            Fx.click(calendar.MONTH_RIGHT);
            Fx.waitUntil("next month", () -> calendar.MONTH.getText().equals(month(first).toUpperCase()));
        }
        first.add(Calendar.MONTH, 1);
        Fx.click(calendar.MONTH_RIGHT);
        // The label can change before the grid is refilled, hence the extra visibility check
        // before the January grid of the next year is checked.
        Fx.waitUntil("January", () -> calendar.MONTH.getText().equals("JANUARY") && calendar.CALENDAR.isVisible());
        Fx.run(() -> assertGridOf(calendar, first));
    }

    @Test
    void aMonthClickedWhileTheGridIsBeingFilledIsShownToo() {
        StackOvCalendar calendar = calendar();
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.add(Calendar.MONTH, 2);
        // while a save holds the files, the update thread waits in its walk through the grid
        StackOvCalendar.workingWithFiles = true;
        Fx.click(calendar.MONTH_RIGHT);
        Fx.waitUntil("update started", () -> calendar.WORKING_INDICATOR.isVisible());
        Fx.click(calendar.MONTH_RIGHT);
        // Gives the second click time to be handled while the first update is still blocked.
        Fx.sleep(500);
        StackOvCalendar.workingWithFiles = false;
        // Passing needs the grid to end two months on, not one, so the later click must not be
        // lost.
        Fx.waitUntil("two months on", () -> calendar.CALENDAR.isVisible()
                && calendar.MONTH.getText().equals(month(first).toUpperCase()));
        Fx.run(() -> assertGridOf(calendar, first));
    }

    @Test
    void dayArrowsAndCellsChangeTheSelectedDay() {
        StackOvCalendar calendar = calendar();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        Fx.click(calendar.DAY_RIGHT);
        assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH) + " " + month(tomorrow) + " " + tomorrow.get(Calendar.YEAR),
                Fx.call(() -> calendar.SELECTED_DAY_LABEL.getText()));

        // Unless the first is a Monday, this cell belongs to the previous month, so selecting it
        // also checks days outside the shown month.
        DayGraphic firstCell = cell(calendar, 0);
        Fx.click(firstCell);
        Calendar picked = firstCell.getDate();
        assertEquals(picked.get(Calendar.DAY_OF_MONTH) + " " + month(picked) + " " + picked.get(Calendar.YEAR),
                Fx.call(() -> calendar.SELECTED_DAY_LABEL.getText()));
    }

    @Test
    void doubleClickAddsASnappedTwoHourEventAndDragsSnapToHalfHours() {
        // The new event is snapped to 25 px steps: y 130 drops to 125, so its start_minute is slot
        // 5, and 100 px (four slots, two hours) puts end_minute at 9.
        DayView day = dayView(calendar());
        GraphicCalEvent first = addEvent(day, 130);
        assertEquals("New event", first.getSummaryText());
        assertEquals(125, Fx.call(first::getTranslateY));
        assertEquals(100, Fx.call(first::getPrefHeight));
        assertEquals(List.of(5, 9), List.of(first.getStart_minute(), first.getEnd_minute()));

        // overlapping events share the column's width
        GraphicCalEvent second = addEvent(day, 180);
        Fx.waitUntil("shared width", () -> first.getPrefWidth() == day.getPrefWidth() / 2
                && second.getPrefWidth() == day.getPrefWidth() / 2 && first.getTranslateX() != second.getTranslateX());

        // drag the second down by 63 px: it snaps to the half hour above, then its bottom edge is resized
        Fx.mouse(second, MouseEvent.MOUSE_PRESSED, 10, 10, 1);
        // 175 + 63 = 238 snaps down to 225, slot 9, so the event now spans 9 to 13.
        Fx.mouse(second, MouseEvent.MOUSE_DRAGGED, 10, 73, 1);
        Fx.mouse(second, MouseEvent.MOUSE_RELEASED, 10, 73, 1);
        assertEquals(225, Fx.call(second::getTranslateY));
        assertEquals(9, second.getStart_minute());
        // A press at y 95 is near the 100 px event's bottom edge, so the drag resizes it: 100 + 45
        // = 145 snaps down to 125, five slots, ending at 14.
        Fx.mouse(second, MouseEvent.MOUSE_PRESSED, 10, 95, 1);
        Fx.mouse(second, MouseEvent.MOUSE_DRAGGED, 10, 140, 1);
        Fx.mouse(second, MouseEvent.MOUSE_RELEASED, 10, 140, 1);
        assertEquals(125, Fx.call(second::getPrefHeight));
        assertEquals(14, second.getEnd_minute());
        // they no longer overlap, so each gets the whole width back
        Fx.waitUntil("full width", () -> first.getPrefWidth() == day.getPrefWidth() && second.getPrefWidth() == day.getPrefWidth());
    }

    @Test
    void editedEventsAreSavedByRepeatModeLoadedBackAndDeleted() throws IOException {
        StackOvCalendar calendar = calendar();
        DayView day = dayView(calendar);
        Calendar today = Calendar.getInstance();

        GraphicCalEvent dentist = addEvent(day, 400);
        // The default summary is refused: the error label shows and nothing is written.
        edit(calendar, dentist, "New event", "One time event", "None");
        Fx.waitUntil("refused", () -> calendar.ERR_LABEL.isVisible());
        assertEquals(List.of(), savedFiles());

        Fx.run(() -> calendar.SUMMARY.setText("Dentist"));
        Fx.click(calendar.OK_BUTTON);
        Fx.waitUntil("pane hidden", () -> !calendar.VIEW_EDIT_PANE.isVisible());
        // Clicking a saved event opens it read-only, with the summary locked and OK disabled.
        Fx.click(dentist.view);
        Fx.waitUntil("read-only pane", () -> calendar.VIEW_EDIT_CONTENT.isVisible() && !calendar.SUMMARY.isEditable()
                && calendar.OK_BUTTON.isDisabled() && calendar.SUMMARY.getText().equals("Dentist"));
        Fx.click(calendar.CANCEL_BUTTON);
        Fx.waitUntil("pane hidden", () -> !calendar.VIEW_EDIT_PANE.isVisible());
        GraphicCalEvent standup = addEvent(day, 100);
        edit(calendar, standup, "Standup", "Weekly", "None");
        // A one-time event is filed under year, month name and day, and a weekly one under the
        // day-of-week number, each named by the summary's hashCode.
        String dated = "AGENDA/" + today.get(Calendar.YEAR) + "/" + month(today) + "/" + today.get(Calendar.DAY_OF_MONTH);
        String weekly = "AGENDA/Weekly/" + today.get(Calendar.DAY_OF_WEEK);
        // After sorting, the year digits come before "Weekly", so the dated file is listed first.
        assertEquals(List.of(dated + "/" + "Dentist".hashCode(), weekly + "/" + "Standup".hashCode()), savedFiles());
        assertTrue(Files.readString(agenda.resolve(dated + "/" + "Dentist".hashCode())).contains("<summaryText>Dentist</summaryText>"));

        // a fresh calendar shows the count on today's cell and loads both back
        StackOvCalendar again = calendar();
        // Today's cell is found by year and day of year.
        DayGraphic todayCell = Fx.call(() -> again.CALENDAR.getChildren().stream().map(n -> (DayGraphic) n)
                .filter(c -> c.getDate().get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
                        && c.getDate().get(Calendar.YEAR) == today.get(Calendar.YEAR)).findFirst().get());
        Fx.run(() -> {
            assertTrue(todayCell.NR_EVENTS.isVisible());
            // The count covers the one-time event and the weekly event that falls on today.
            assertEquals("2", todayCell.NR_EVENTS.getText());
        });
        DayView dayAgain = dayView(again);
        Fx.waitUntil("both loaded", () -> summaries(dayAgain).equals(List.of("Dentist", "Standup")));

        // a week later only the weekly event comes back
        for (int i = 0; i < 7; i++) {
            Fx.click(again.DAY_RIGHT);
        }
        Fx.waitUntil("weekly only", () -> summaries(dayAgain).equals(List.of("Standup")));
        Fx.click(Fx.call(() -> events(dayAgain).get(0).delete));
        Fx.waitUntil("deleted", () -> events(dayAgain).isEmpty());
        // Deleting removes only the weekly file; the dated one stays.
        assertEquals(List.of(dated + "/" + "Dentist".hashCode()), savedFiles());
        assertFalse(Fx.call(() -> again.VIEW_EDIT_PANE.isVisible()));
    }
}
