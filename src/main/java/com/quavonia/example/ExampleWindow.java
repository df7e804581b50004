/*
 * Builds a single demo window: ten controls are created and wired first, laid out in a dark
 * FlowPane, shown, and only then given sample values and started. Each event handler prints to
 * standard output, naming the control and, where it offers one, its current selection or reminder.
 * After the window is up, a one-second Timeline keeps feeding random CPU and RAM figures to the
 * round meter for as long as the program runs.
 */
package com.quavonia.example;

import com.quavonia.circleMeter.CircleMeter;
import com.quavonia.circlebutton.CircleButton;
import com.quavonia.comboSelektor.ComboSelektor;
import com.quavonia.confirmbutton.ConfirmButton;
import com.quavonia.forecastDayPreview.ForecastDayPreview;
import com.quavonia.hddmeter.HDDMeter;
import com.quavonia.menuBar.MenuBar;
import com.quavonia.roundCPUMeter.RoundCPUMeter;
import com.quavonia.stackOvCalendar.StackOvCalendar;
import com.quavonia.thermoMeter.ThermoMeter;

import java.io.File;
import java.util.Calendar;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.FlowPane;
import javafx.stage.Stage;
import javafx.util.Duration;

/**
 * The library's example: one window with the real controls, set going with sample values.
 */
public class ExampleWindow extends Application {

    @Override
    public void start(Stage stage) throws Exception {
        // Controls sit 20 pixels apart both ways, and the pane wraps them into rows as the window
        // width allows.
        FlowPane root = new FlowPane(20, 20);
        root.setPadding(new Insets(20));
        root.setStyle("-fx-background-color: #101820;");

        CircleMeter circleMeter = new CircleMeter();
        ThermoMeter thermoMeter = new ThermoMeter();
        // One image serves as the icon of both buttons. It is looked up on the classpath under the
        // calendar package, and if it is absent getResource yields null, so toString throws before
        // the window appears.
        Image icon = new Image(getClass().getResource("/com/quavonia/stackOvCalendar/graphics/eon.png").toString());
        CircleButton circleButton = new CircleButton();
        circleButton.setIconImmage(icon);
        circleButton.clickedEvent = event -> System.out.println("CircleButton clicked");
        circleButton.presedEvent = event -> System.out.println("CircleButton pressed");
        circleButton.releasedEvent = event -> System.out.println("CircleButton released");
        ConfirmButton confirmButton = new ConfirmButton();
        confirmButton.setIconImmage(icon);
        confirmButton.actionPerformedEvent = event -> System.out.println("ConfirmButton: click again to confirm");
        confirmButton.actionConfirmedEvent = event -> System.out.println("ConfirmButton confirmed");
        ComboSelektor comboSelektor = new ComboSelektor();
        // The handler reads the selection back from the control rather than from the event.
        comboSelektor.stateChanged = event -> System.out.println("ComboSelektor: " + comboSelektor.getSelected_text());
        MenuBar menuBar = new MenuBar();
        menuBar.menuClicked = event -> System.out.println("MenuBar: item " + menuBar.getSelectedIndexMenu());
        RoundCPUMeter cpuMeter = new RoundCPUMeter();
        cpuMeter.setExtraAnimations(true);
        cpuMeter.setCPUmanufacture(RoundCPUMeter.INTEL);
        HDDMeter hddMeter = new HDDMeter();
        // The root must be set before startMonitoring below, because the HDD meter test expects
        // startMonitoring to throw "Drive not set!" without it. Here the meter watches the drive
        // holding the user's home folder.
        hddMeter.setRoot(new File(System.getProperty("user.home")));
        ForecastDayPreview forecast = new ForecastDayPreview();
        // Events are saved under this folder and loaded back from it.
        StackOvCalendar.agendaSaveLocation = new File(System.getProperty("user.home"), "quavonia-agenda").getPath();
        // The static location is assigned before the calendar is constructed, the same order the
        // reminder tests use.
        StackOvCalendar calendar = new StackOvCalendar();
        // On an alarm the handler takes the summary and repeat type from the calendar itself.
        calendar.setAlarmTriggered(event -> System.out.println(
                "Reminder: " + calendar.getAlarmSummary() + " (" + calendar.getRepeatType() + ")"));
        root.getChildren().addAll(circleMeter, thermoMeter, circleButton, confirmButton, comboSelektor, menuBar,
                cpuMeter, hddMeter, forecast, calendar);

        stage.setTitle("Quavonia controls");
        stage.setScene(new Scene(root, 1240, 820));
        // The calendar's monitor thread never ends by itself, so closing the window ends the program.
        stage.setOnCloseRequest(event -> {
            Platform.exit();
            System.exit(0);
        });
        stage.show();

        // Values and animations are started only after stage.show(), once the controls are in a
        // showing scene.
        circleMeter.setPercent(72);
        thermoMeter.setTemperature(21, -25, 50, true);
        cpuMeter.startRotateRing();
        // This call is declared to throw, and start passes that on through its throws clause.
        hddMeter.startMonitoring();
        calendar.updateCalendar();
        // The arguments are, in order: the day, the temperature and UV texts, a weather code
        // string, and the condition text. The last four are times that the forecast test shows
        // landing in the sunrise, sunset, moonrise and moonset labels.
        forecast.refreshInfo(Calendar.getInstance(), "4°C", "UV index 1", "116", "Partly cloudy",
                "07:58", "16:02", "11:20", "20:41");
        // Timeline handlers run on the FX thread, so the meter is updated directly. Each second
        // the CPU figure is drawn between 5 and 95 and RAM between 30 and 60.
        Timeline samples = new Timeline(new KeyFrame(Duration.seconds(1), event -> {
            cpuMeter.setPercentageCPU(CircleMeter.randInt(5, 95));
            cpuMeter.setPercentageRAM(CircleMeter.randInt(30, 60));
        }));
        // The timeline is never stopped and runs until the close handler ends the process.
        samples.setCycleCount(Animation.INDEFINITE);
        samples.play();
    }

    public static void main(String[] args) {
        // launch creates this Application, calls start on the FX thread, and blocks until the
        // application exits.
        launch(args);
    }
}
