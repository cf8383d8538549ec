/*
 * Adapts a Provider of the ViewModel class-to-creator map into a javax.inject Provider of
 * ViewModelFactory.
 */
package app.finance.core.common;

import androidx.lifecycle.ViewModel;

import app.common.ViewModelFactory;

import java.util.Map;

import javax.inject.Provider;

/**
 * Each get() builds a ViewModelFactory over the ViewModel providers map that creatorsProvider
 * returns at that moment.
 */
public final class ViewModelFactoryFactory implements Provider<ViewModelFactory> {
  private final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider;

  public ViewModelFactoryFactory(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
    this.creatorsProvider = creatorsProvider;
  }

  @Override
  public ViewModelFactory get() {
    // The map is fetched on each call rather than in the constructor, so creating this factory
    // never triggers building the creators.
    return newInstance(creatorsProvider.get());
  }

  public static ViewModelFactoryFactory create(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
    return new ViewModelFactoryFactory(creatorsProvider);
  }

  /**
   * Static path for callers that already hold the map; get() goes through it too.
   */
  public static ViewModelFactory newInstance(
      Map<Class<? extends ViewModel>, Provider<ViewModel>> creators) {
    return new ViewModelFactory(creators);
  }
}
