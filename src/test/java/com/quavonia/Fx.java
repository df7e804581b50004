package com.quavonia;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

/**
 * Test support: starts the JavaFX platform once per JVM, runs code on the FX thread, waits for
 * animations by polling with a time bound, and fires mouse events on nodes as a user would.
 */
public final class Fx {

    static {
        // A method reference, not a lambda: a lambda here would wait on this class's own initialisation.
        CountDownLatch started = new CountDownLatch(1);
        Platform.startup(started::countDown);
        Platform.setImplicitExit(false);
        try {
            started.await();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private Fx() {
    }

    /** Runs the action on the FX thread and returns its result. */
    public static <T> T call(Callable<T> action) {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(action.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e.getCause() != null ? e.getCause() : e);
        }
    }

    public static void run(Runnable action) {
        call(() -> {
            action.run();
            return null;
        });
    }

    /** Polls the condition on the FX thread until it holds, failing after the given seconds. */
    public static void waitUntil(String what, double seconds, BooleanSupplier condition) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (System.nanoTime() < end) {
            if (call(condition::getAsBoolean)) {
                return;
            }
            sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    public static void waitUntil(String what, BooleanSupplier condition) {
        waitUntil(what, 5, condition);
    }

    /** Waits long enough that a condition which should not happen would have happened. */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Shows the root in a stage of its own, as a program would. */
    public static Stage show(Parent root) {
        return call(() -> {
            Stage stage = new Stage();
            stage.setScene(new Scene(root));
            stage.show();
            return stage;
        });
    }

    /** Fires a primary-button mouse event at the node's local point (x, y), on the FX thread. */
    public static void mouse(Node node, EventType<MouseEvent> type, double x, double y, int clicks) {
        run(() -> {
            Point2D scene = node.localToScene(x, y);
            node.fireEvent(new MouseEvent(type, scene.getX(), scene.getY(), scene.getX(), scene.getY(),
                    MouseButton.PRIMARY, clicks, false, false, false, false,
                    type == MouseEvent.MOUSE_PRESSED || type == MouseEvent.MOUSE_DRAGGED, false, false,
                    false, false, true, null));
        });
    }

    public static void mouse(Node node, EventType<MouseEvent> type) {
        mouse(node, type, 1, 1, 1);
    }

    public static void click(Node node) {
        mouse(node, MouseEvent.MOUSE_CLICKED);
    }
}
