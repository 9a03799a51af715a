/**
 * Callbacks each screen implements; the canvas forwards ticks, painting and key events here.
 */
public interface GameState {

    public void enter();

    public void pause();

    public void resume();

    public void update();

    public void onKeyReleased(int i);

    public void onKeyPressed(int i);

    public void paint(ImageRenderer imageRenderer);
}
