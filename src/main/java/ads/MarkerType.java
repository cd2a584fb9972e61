package ads;

public interface MarkerType {
}
