package com.quavonia.example;

import com.quavonia.circleMeter.CircleMeter;
import com.quavonia.thermoMeter.ThermoMeter;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.layout.FlowPane;
import javafx.stage.Stage;

/**
 * The library's example: one window with the real controls, set going with sample values.
 */
public class ExampleWindow extends Application {

    @Override
    public void start(Stage stage) {
        FlowPane root = new FlowPane(20, 20);
        root.setPadding(new Insets(20));
        root.setStyle("-fx-background-color: #101820;");

        CircleMeter circleMeter = new CircleMeter();
        ThermoMeter thermoMeter = new ThermoMeter();
        root.getChildren().addAll(circleMeter, thermoMeter);

        stage.setTitle("Quavonia controls");
        stage.setScene(new Scene(root, 1100, 760));
        // The calendar's monitor thread never ends by itself, so closing the window ends the program.
        stage.setOnCloseRequest(event -> {
            Platform.exit();
            System.exit(0);
        });
        stage.show();

        circleMeter.setPercent(72);
        thermoMeter.setTemperature(21, -25, 50, true);
    }

    public static void main(String[] args) {
        launch(args);
    }
}
