package app.finance.core.ui.base;

import app.common.ViewModelFactory;
import app.ui.base.BaseActivity2;

public final class ViewModelActivityInjector {
  public static void injectViewModelFactory(BaseActivity2<?, ?> instance,
      ViewModelFactory viewModelFactory) {
    // Sets the field directly. The activity's lazy viewModel reads it, so this must run first.
    instance.viewModelFactory = viewModelFactory;
  }
}
