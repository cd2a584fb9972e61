package ads;

public interface MarkerType {
    void handleSeekCompleted();

    void handleCompleted();

    void handleBufferUpdate(int percent);

    void handleError();
}
