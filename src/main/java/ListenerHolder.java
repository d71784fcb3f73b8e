/**
 * Lets a caller attach the CanvasHandler that receives a canvas's forwarded events.
 */
public interface ListenerHolder {
    public void setListener(CanvasHandler handler);
}
