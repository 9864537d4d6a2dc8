// Stand-in for the MPS closures runtime (jetbrains.mps.baseLanguage.closures.runtime): the function types of
// generated code, named by return (void/return), parameter count (P0, P1) and exception count (E0).
package jetbrains.mps.baseLanguage.closures.runtime;

public final class _FunctionTypes {
  private _FunctionTypes() {
  }

  public interface _return_P0_E0<R> {
    R invoke();
  }

  public interface _return_P1_E0<R, P1> {
    R invoke(P1 p1);
  }

  public interface _void_P0_E0 {
    void invoke();
  }

  public interface _void_P1_E0<P1> {
    void invoke(P1 p1);
  }
}
