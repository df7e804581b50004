package com.quavonia.hddmeter;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.ScaleTransition;
import javafx.animation.SequentialTransition;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.effect.Glow;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Arc;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.stage.Stage;
import javafx.util.Duration;

import javax.swing.filechooser.FileSystemView;

/**
 * This class is a custom control that displays the space information of a Drive.
 * The class provides all the information about a drive. It also has an refresh interval.
 *
 */
public class HDDMeter extends AnchorPane {

    @FXML
    AnchorPane anchorPane;
    @FXML
    Rectangle rectangleSuport;
    @FXML
    Circle circleBG;
    @FXML
    Circle circleRunway;
    @FXML
    Arc arcProgress;
    @FXML
    Label labelPercent;
    @FXML
    Label labelDriveLabel;
    @FXML
    Label labelFree;
    @FXML
    Label labelUsed;
    @FXML
    Label labelTotal;

    private File root;
    public int usage = 0;
    public long totalSize = 0;
    public long freeSpace = 0;
    public long usedSpace = 0;

    public int refreshInterval = 10;
    public int criticTreshold1 = 90;
    public int criticTreshold2 = 95;

    private boolean critic = false;
    private FileSystemView fsv = FileSystemView.getFileSystemView();
    private boolean monitoring = false;
    private boolean blinking = false;
    Thread monitoringThread = null;

    Stage thisStage;
    final DecimalFormat formatter = new DecimalFormat("#0.0");

    public HDDMeter() {
        // With this object as both root and controller, loading fills the @FXML fields. A failed
        // load is rethrown unchecked, so the object is never left half built.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("HDDMeter.fxml"));
        String css = getClass().getResource("stylesheet.css").toString();
        this.getStylesheets().add(css);

        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
        try {
            fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Sets the root variable. The root is the drive mount point, it should always be the same File.
     */
    public void setRoot(File root) {
        this.root = root;
    }

    /**
     * Returns the current mount point.
     */
    public File getRoot() {
        return root;
    }

    /**
     * Stops the monitoring of a Drive. This will kill the monitoring thread.
     * Will also perform an exit animation
     */
    public void stoptMonitoring() {
        // Calling stop while not monitoring does nothing, so the exit animation cannot play twice.
        if (!monitoring) return;
        monitoring = false;
        setAllLabelsVisibilityAnimated(false);
        goToZeroAnimated(1000);
        SequentialTransition firstAnimation = getWiggleAnimationOut(rectangleSuport);
        SequentialTransition secondAnimation = getWiggleAnimationOut(circleRunway);

        // The shapes disappear in the reverse of the start order: support rectangle, then runway,
        // then background.
        firstAnimation.setOnFinished(firstEvent -> {
            secondAnimation.play();
            secondAnimation.setOnFinished(secondEvent -> {
                SequentialTransition scale = getWiggleAnimationOut(circleBG);
                scale.play();
                scale.setOnFinished(scaleEvent -> {
                    // Clearing critic here ends any blinking loop once the meter is hidden.
                    setVisible(false);
                    critic = false;
                });
            });
        });
        // The 2000 ms delay lets the label fades (up to 550 + 500 ms) and the arc reset (1000 +
        // 500 ms) finish before the shapes shrink.
        firstAnimation.setDelay(Duration.millis(2000));
        firstAnimation.play();
    }

    /**
     * Starts the monitoring process, this will start the monitoring thread that verifies Drive description every
     * refreshInteval seconds. The root must be set in advance
     *
     * @throws Exception if the root is not set
     */
    public void startMonitoring() throws Exception {
        // Calling start again while monitoring is a no-op.
        if (monitoring) return;

        if (root == null) {
            throw new Exception("Drive not set!");
        }
        setVisible(true);
        ((Stage) rectangleSuport.getScene().getWindow()).show();
        // Opacity is set to 0 as well, so the later fade-in starts from fully transparent.
        setAllLabelsVisibility(false);
        arcProgress.setLength(0);
        // The support bar stays invisible until its own wiggle runs, which is after the two
        // circles have finished.
        rectangleSuport.setScaleX(0);
        SequentialTransition firstAnimation = getWiggleAnimation(circleBG);
        SequentialTransition secondAnimation = getWiggleAnimation(circleRunway);
        firstAnimation.setOnFinished(firstEvent -> {
            secondAnimation.play();
            secondAnimation.setOnFinished(secondEvent -> {
                // Usage is read before the labels fade in, so they already contain text when they
                // appear.
                getUsageInfo();
                SequentialTransition scale = getWiggleAnimation(rectangleSuport);
                scale.play();
                scale.setOnFinished(scaleEvent -> {
                    setAllLabelsVisibilityAnimated(true);
                    updatePercentageAnimated();
                });
            });
        });
        firstAnimation.play();
        // A new thread is created only when no earlier monitoring thread is still alive. A thread
        // still sleeping from before a stop goes on, since monitoring is set again first.
        monitoring = true;
        if (monitoringThread == null || !monitoringThread.isAlive()) {
            monitoringThread = new Thread(() -> {
                while (monitoring) {
                    try {
                        // refreshInterval is in seconds. The default of 10 sleeps 10000 ms. An
                        // interrupt is only logged and the loop goes on.
                        Thread.sleep(1000 * refreshInterval);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(HDDMeter.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    // monitoring is checked again after the sleep, so a stop requested during the
                    // sleep does not update the arc after the exit animation has begun.
                    if (monitoring)
                        updatePercentageAnimated();
                }
            }, "Drive " + root.getName() + " monitoring");
            monitoringThread.start();
        }
    }

    /**
     * Sets all the labels that contain text to the given visibility status.
     * Uses fading animation with delay
     *
     * @param visible visibility status.
     */
    void setAllLabelsVisibilityAnimated(boolean visible) {
        // Staggered delays of 0, 150, 300, 450 and 550 ms make the labels fade one after another.
        setLabelVisibility(labelPercent, visible, 0);
        setLabelVisibility(labelDriveLabel, visible, 150);
        setLabelVisibility(labelFree, visible, 300);
        setLabelVisibility(labelTotal, visible, 450);
        setLabelVisibility(labelUsed, visible, 550);
    }

    /**
     * Sets all the labels that contain text to the given visibility status.
     * Uses no animation.
     *
     * @param visible visibility status.
     */
    void setAllLabelsVisibility(boolean visible) {
        labelPercent.setVisible(visible);
        labelDriveLabel.setVisible(visible);
        labelFree.setVisible(visible);
        labelTotal.setVisible(visible);
        labelUsed.setVisible(visible);
        labelPercent.setOpacity(0);
        labelDriveLabel.setOpacity(0);
        labelFree.setOpacity(0);
        labelTotal.setOpacity(0);
        labelUsed.setOpacity(0);
    }

    /**
     * Sets a single label to the given visibility status with a fade - helper method.
     *
     * @param label     the label to be set
     * @param visible   boolean - visibility status
     * @param animation delay in ms before the fade starts
     */
    void setLabelVisibility(Label label, boolean visible, int animation) {
        FadeTransition fade = new FadeTransition(Duration.millis(500), label);
        fade.setDelay(Duration.millis(animation));
        if (visible) {
            // The label has to be visible before the fade, or the fade would not be seen.
            label.setVisible(true);
            fade.setFromValue(0);
            fade.setToValue(1.0);
        } else {
            fade.setFromValue(1.0);
            fade.setToValue(0);
            // Hiding waits for the fade to end, so the label fades out instead of vanishing at
            // once.
            fade.setOnFinished(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    label.setVisible(false);
                }
            });
        }
        fade.play();
    }

    /**
     * Creates a scale animation on the given Node. Helper method.
     *
     * @param node JavaFX Node
     * @return SequentialTransition
     */
    public static SequentialTransition getWiggleAnimation(Node node) {
        // The scale is reset to 0 when the animation is created, not when it is played.
        node.setScaleX(0);
        node.setScaleY(0);

        SequentialTransition sequentialTransition = new SequentialTransition();
        // The five steps last 50 + 100 + 150 + 200 + 250 = 750 ms, overshooting 1.5, 0.7, 1.15 and
        // 0.9 before settling at 1.0.
        ScaleTransition size = new ScaleTransition(Duration.millis(50), node);
        size.setToX(1.5);
        size.setToY(1.5);

        ScaleTransition size1 = new ScaleTransition(Duration.millis(100), node);
        size1.setToX(0.7);
        size1.setToY(0.7);

        ScaleTransition size2 = new ScaleTransition(Duration.millis(150), node);
        size2.setToX(1.15);
        size2.setToY(1.15);

        ScaleTransition size3 = new ScaleTransition(Duration.millis(200), node);
        size3.setToX(0.9);
        size3.setToY(0.9);

        ScaleTransition size4 = new ScaleTransition(Duration.millis(250), node);
        size4.setToX(1.0);
        size4.setToY(1.0);

        sequentialTransition.getChildren().addAll(size, size1, size2, size3, size4);
        sequentialTransition.setInterpolator(Interpolator.EASE_OUT);

        return sequentialTransition;
    }

    /**
     * Creates a scale animation on the given Node. Helper method.
     *
     * @param node JavaFX Node
     * @return SequentialTransition
     */
    public static SequentialTransition getWiggleAnimationOut(Node node) {
        // The scale is not reset first, so this starts from the node's current scale. It dips
        // through 0, 0.7, 0, 0.3 and ends at 0 after 750 ms.
        SequentialTransition sequentialTransition = new SequentialTransition();
        ScaleTransition size = new ScaleTransition(Duration.millis(50), node);
        size.setToX(0.0);
        size.setToY(0.0);

        ScaleTransition size1 = new ScaleTransition(Duration.millis(100), node);
        size1.setToX(0.7);
        size1.setToY(0.7);

        ScaleTransition size2 = new ScaleTransition(Duration.millis(150), node);
        size2.setToX(0.0);
        size2.setToY(0.0);

        ScaleTransition size3 = new ScaleTransition(Duration.millis(200), node);
        size3.setToX(0.3);
        size3.setToY(0.3);

        ScaleTransition size4 = new ScaleTransition(Duration.millis(250), node);
        size4.setToX(0.0);
        size4.setToY(0.0);

        sequentialTransition.getChildren().addAll(size, size1, size2, size3, size4);
        sequentialTransition.setInterpolator(Interpolator.EASE_OUT);

        return sequentialTransition;
    }

    /**
     * Returns a formater string containing the size information in bytes, KB, MB, GB, or TB.
     * NB: only 3 zone digits supported and MB is 1024 x 1024 and so on
     *
     * @param data Holds the memory size
     * @return the formatted string
     */
    public String getFormatedData(long data) {
        String rez = "";
        // The ranges are exclusive and use 1024-based units. For example, 1536 gives "1.5 KB".
        // Values of 1024^5 and above match no branch and return an empty string.
        if (data < 1024) {
            rez += data + " bytes";
        }
        if (data >= 1024 && data < 1024 * 1024) {
            rez += formatter.format(data / 1024.0) + " KB";
        }
        if (data >= 1024 * 1024 && data < 1024 * 1024 * 1024) {
            rez += formatter.format(data / 1024.0 / 1024) + " MB";
        }
        if (data >= 1024 * 1024 * 1024 && data < 1024L * 1024L * 1024L * 1024L) {
            rez += formatter.format(data / 1024.0 / 1024 / 1024) + " GB";
        }
        if (data >= 1024L * 1024L * 1024L * 1024L && data < 1024L * 1024L * 1024L * 1024L * 1024L) {
            rez += formatter.format(data / 1024.0 / 1024 / 1024 / 1024) + " TB";
        }
        return rez;
    }

    /**
     * The same thing as the updatePercentage() method but with a nice animation
     */
    public void updatePercentageAnimated() {
        getUsageInfo();

        // This method runs on the monitoring thread, so the arc animation has to be built and
        // played on the FX application thread.
        Platform.runLater(() -> {
            Timeline timeline = new Timeline();
            timeline.setCycleCount(1);
            timeline.setAutoReverse(false);
            // Integer arithmetic maps 0..100 percent to 0..360 degrees, truncating. For example,
            // 57 gives 57 * 360 / 100 = 205.
            KeyValue kv = new KeyValue(arcProgress.lengthProperty(), usage * 360 / 100);
            KeyFrame kf = new KeyFrame(Duration.millis(500), kv);
            timeline.getKeyFrames().add(kf);
            timeline.play();
        });

    }

    /**
     * Animate the arc reset
     *
     * @param delay delay in ms before the arc starts going back to zero
     */
    private void goToZeroAnimated(int delay) {
        Timeline timeline = new Timeline();
        timeline.setAutoReverse(false);
        KeyValue kv = new KeyValue(arcProgress.lengthProperty(), 0);
        KeyFrame kf = new KeyFrame(Duration.millis(500), kv);
        timeline.getKeyFrames().add(kf);
        timeline.setDelay(Duration.millis(delay));
        timeline.play();
    }

    /**
     * This method updates the arc length. It does not use nice animation.
     */
    private void updatePercentage() {
        getUsageInfo();
        arcProgress.setLength(usage * 360 / 100);
        warningCriticSpace();
    }

    /**
     * Collects the space information of the root and updates the labels.
     * Does nothing if the root is not set.
     */
    void getUsageInfo() {
        if (root == null) {
            System.out.println("not updated");
            return;
        }
        totalSize = root.getTotalSpace();
        freeSpace = root.getFreeSpace();
        usedSpace = totalSize - freeSpace;
        if (totalSize > 0)
            usage = (int) (usedSpace * 100 / totalSize);

        // Label text and arc colour must change on the FX thread, because this method is also
        // called from the monitoring thread.
        Platform.runLater(() -> {
            labelDriveLabel.setText(fsv.getSystemDisplayName(root));
            labelFree.setText("Free: " + getFormatedData(freeSpace));
            labelUsed.setText("Used: " + getFormatedData(usedSpace));
            labelTotal.setText("Total: " + getFormatedData(totalSize));
            labelPercent.setText(usage + "%");
            warningCriticSpace();
        });
    }

    /**
     * Works on the Arc colors by using the critic thresholds
     */
    private void warningCriticSpace() {
        // Both comparisons are strict. With the defaults, 95 turns orange, 96 turns red, and 90 or
        // less gets the normal colour back.
        if (usage > criticTreshold2) {
            critic = true;
            arcProgress.strokeProperty().setValue(Color.RED);
            // The flag keeps a second blinking thread from starting while one is already running.
            if (!blinking)
                startBlinkingEffect();
        } else if (usage > criticTreshold1) {
            critic = false;
            arcProgress.strokeProperty().setValue(Color.ORANGE);
        } else {
            critic = false;
            arcProgress.strokeProperty().setValue(Color.DODGERBLUE);
        }
    }

    /**
     * Starts the blinking thread - it uses the glow and scale effect on the arc
     */
    private void startBlinkingEffect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                blinking = true;
                // The loop ends only after critic becomes false, either here or when the exit
                // animation finishes. It then settles on glow level 1 and scale 1.1.
                while (critic) {
                    updateLevelOnPlatform(0);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(HDDMeter.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    updateLevelOnPlatform(1);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(HDDMeter.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                updateLevelOnPlatform(1);
                blinking = false;
            }

            public void updateLevelOnPlatform(int level) {
                Platform.runLater(() -> {
                    ((Glow) arcProgress.getEffect()).setLevel(level);
                    if (level == 0) {
                        arcProgress.setScaleX(1);
                        arcProgress.setScaleY(1);
                    } else {
                        arcProgress.setScaleX(1.1);
                        arcProgress.setScaleY(1.1);
                    }
                });
            }
        }, "Drive " + root.toString() + " critic notification").start();
    }

    /**
     * Attached event handler to the open in explorer option.
     * Opens the mounted drive in the system file browser.
     * On Linux Desktop.open goes through GTK and waits forever on the JavaFX thread, so it runs on a
     * thread of its own and the click returns at once.
     */
    @FXML
    public void OPEN_IN_EXPLORER() {
        Desktop desktop = Desktop.getDesktop();
        new Thread(() -> {
            try {
                // Desktop.open throws IllegalArgumentException when the file does not exist. That case
                // is ignored here.
                desktop.open(root);
            } catch (IllegalArgumentException e) {
                // do nothing
            } catch (IOException ex) {
                Logger.getLogger(HDDMeter.class.getName()).log(Level.SEVERE, null, ex);
            }
        }, "Open drive in explorer").start();
    }

    /**
     * Overrides the equals method in object in order to easily detect a duplicate HDD Meter.
     * It searched for the same root field.
     */
    @Override
    public boolean equals(Object obj) {

        if (obj instanceof HDDMeter) {
            // root must be set on this meter before equals is called. Two meters are equal when
            // their roots are equal.
            return this.root.equals(((HDDMeter) obj).root);
        }
        return false;
    }

    /**
     * Overrides the hashCode method in order to easily detect a duplicate HDD Meter.
     * Searches for the same root hash code.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        // This hashes the same root that equals compares. A null root gives 59 * 7 + 0 = 413.
        hash = 59 * hash + Objects.hashCode(this.root);
        return hash;
    }
}
