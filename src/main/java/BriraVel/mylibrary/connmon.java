package BriraVel.mylibrary;

/**
 * Connection monitor that may be handed to a printer (BriraVel_2); it declares no events of its
 * own.
 */
public interface connmon {
}
