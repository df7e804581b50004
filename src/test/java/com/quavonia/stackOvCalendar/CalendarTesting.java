package com.quavonia.stackOvCalendar;

import java.util.List;
import java.util.stream.Collectors;

import com.quavonia.Fx;

import javafx.scene.input.MouseEvent;

/** Drives a calendar as a user does, for the calendar and reminder tests. */
final class CalendarTesting {

    private CalendarTesting() {
    }

    static DayView dayView(StackOvCalendar calendar) {
        return (DayView) calendar.DAY.getContent();
    }

    static List<GraphicCalEvent> events(DayView day) {
        return day.getChildren().stream().filter(n -> n instanceof GraphicCalEvent)
                .map(n -> (GraphicCalEvent) n).collect(Collectors.toList());
    }

    static List<String> summaries(DayView day) {
        return events(day).stream().map(GraphicCalEvent::getSummaryText).sorted().collect(Collectors.toList());
    }

    /** Double-clicks the day column at y, waits for the new event and returns it. */
    static GraphicCalEvent addEvent(DayView day, double y) {
        int before = Fx.call(() -> events(day).size());
        Fx.mouse(day, MouseEvent.MOUSE_CLICKED, 20, y, 2);
        Fx.waitUntil("event added", () -> events(day).size() == before + 1);
        return Fx.call(() -> events(day).get(before));
    }

    /** Opens the event with its edit icon, fills the pane and presses OK. */
    static void edit(StackOvCalendar calendar, GraphicCalEvent event, String summary, String repeat, String reminder) {
        Fx.click(event.edit);
        Fx.waitUntil("edit pane", () -> calendar.VIEW_EDIT_PANE.isVisible() && calendar.SUMMARY.isEditable());
        Fx.run(() -> {
            calendar.SUMMARY.setText(summary);
            calendar.REPEAT.getSelectionModel().select(repeat);
            calendar.REMINDER.getSelectionModel().select(reminder);
        });
        Fx.click(calendar.OK_BUTTON);
    }
}
