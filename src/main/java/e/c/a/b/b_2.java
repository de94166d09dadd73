package e.c.a.b;

public interface b_2 {
    void onFailure(m error);
}
