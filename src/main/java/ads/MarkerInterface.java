package ads;

public interface MarkerInterface {
}
