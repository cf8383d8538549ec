/*
 * Builds the app's object graph and hands its parts to activities, views, a dialog and a
 * presenter. builder() collects the context source, and the constructor then creates every
 * Provider once, in dependency order. Providers wrapped in DoubleCheck give one shared instance
 * per component, while the unwrapped ones create a new object on each get(). Activities that use
 * view models all receive the same ViewModelFactory, which is backed by a map of view model
 * providers keyed by class. The constructor is private, so a component can only be made through
 * builder().build(), and it is fully wired before any inject call.
 */
package app.di;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.ViewModel;

import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.ui.activity.BaseNavigationActivity;
import com.midabex.homebuh.ui.activity.ExpensesEditor;
import com.midabex.homebuh.ui.activity.HomeBuhActivity;
import com.midabex.homebuh.ui.activity.TransferEditor;
import com.midabex.homebuh.ui.activity.BaseNavigationActivityInjector;
import com.midabex.homebuh.ui.activity.ExpensesEditorInjector;
import com.midabex.homebuh.ui.activity.HomeBuhActivityInjector;
import com.midabex.homebuh.ui.activity.TransferEditorInjector;
import com.midabex.newhomebuh.data.repository.ContextRepositoryFactory;
import com.midabex.newhomebuh.data.repository.DataSourceImplFactory;
import com.midabex.newhomebuh.data.repository.DatabaseRepository;
import com.midabex.newhomebuh.data.repository.RepositoryFactory;
import com.midabex.newhomebuh.data.repository.SmsRepository;
import com.midabex.newhomebuh.data.repository.DataSourceImpl;
import com.midabex.newhomebuh.presentation.banks.BankListActivity;
import com.midabex.newhomebuh.presentation.banks.BankListViewModel;
import com.midabex.newhomebuh.presentation.banks.BankListViewModelFactory;
import com.midabex.newhomebuh.presentation.browser.BrowserActivity;
import com.midabex.newhomebuh.presentation.customview.accountspinner.AccountSpinner;
import com.midabex.newhomebuh.presentation.customview.accountspinner.AccountSpinner2;
import com.midabex.newhomebuh.presentation.customview.accountspinner.AccountSpinner2Binder;
import com.midabex.newhomebuh.presentation.customview.accountspinner.AccountSpinnerBinder;
import com.midabex.newhomebuh.presentation.customview.autotext.CategoryLayout;
import com.midabex.newhomebuh.presentation.qrcode.qreader.QReaderActivity;
import com.midabex.newhomebuh.presentation.qrcode.qreader.QReaderViewModel;
import com.midabex.newhomebuh.presentation.qrcode.qreader.QReaderViewModelFactory;
import com.midabex.newhomebuh.presentation.qrcode.qreader.ReceiptValidator;
import com.midabex.newhomebuh.presentation.qrcode.qreader.ReceiptValidatorFactory;
import com.midabex.newhomebuh.presentation.qrcode.receipt.ReceiptActivity;
import com.midabex.newhomebuh.presentation.qrcode.receipt.ReceiptEditViewModel;
import com.midabex.newhomebuh.presentation.qrcode.receipt.ReceiptEditViewModelFactory;
import com.midabex.newhomebuh.presentation.qrcode.receipt.ReceiptPreferences;
import com.midabex.newhomebuh.presentation.qrcode.viewreceipt.ReceiptViewModel;
import com.midabex.newhomebuh.presentation.qrcode.viewreceipt.ReceiptViewModelFactory;
import com.midabex.newhomebuh.presentation.qrcode.viewreceipt.ViewReceiptActivity;
import com.midabex.newhomebuh.presentation.receipts.ReceiptListActivity;
import com.midabex.newhomebuh.presentation.receipts.ReceiptListViewModel;
import com.midabex.newhomebuh.presentation.receipts.ReceiptListViewModelFactory;
import com.midabex.newhomebuh.presentation.receipts.paging.ReceiptDataSourceFactory;
import com.midabex.newhomebuh.presentation.receipts.paging.ReceiptDataSourceFactoryFactory;
import com.midabex.newhomebuh.presentation.smslog.SmsLogPresenter;
import com.midabex.newhomebuh.presentation.smslog.SmsLogPresenterInjector;

import app.common.ViewModelFactory;
import app.finance.core.common.ViewModelFactoryFactory;
import app.codec.Decoder;
import app.sms.network.QrCheckService;
import app.sms.network.SmsTemplatesService;
import app.di.remote.RemoteSourceProvider;
import app.di.remote.SmsRemoteDataSource;
import app.di.data.DataSourceProvider;
import app.di.data.SmsReader;
import app.di.module.AppContextProvider;
import app.di.module.AppModule;
import app.finance.core.di.module.ContextFactory;
import app.finance.core.di.module.DateValidatorFactory;
import app.finance.core.di.module.DecoderFactory;
import app.finance.core.di.module.FdValidatorFactory;
import app.finance.core.di.module.FnValidatorFactory;
import app.finance.core.di.module.FpdValidatorFactory;
import app.finance.core.di.module.LabelSourceFactory;
import app.finance.core.di.module.OkHttpClientFactory;
import app.finance.core.di.module.QrCheckServiceFactory;
import app.finance.core.di.module.ReceiptPreferencesFactory;
import app.finance.core.di.module.RetrofitFactory;
import app.finance.core.di.module.SharedPreferencesFactory;
import app.finance.core.di.module.SmsTemplatesServiceFactory;
import app.finance.core.di.module.TotalValidatorFactory;
import app.finance.core.di.module.TypeValidatorFactory;
import app.di.module.UseCaseModule;
import app.contract.LabelSource;
import app.receipt.sms.SmsTemplatesImpl;
import app.finance.core.domain.interactor.SmsTemplatesImplFactory;
import app.receipt.sms.QrReceiptFetcher;
import app.finance.core.domain.interactor.QrReceiptFetcherFactory;
import app.receipt.sms.SmsLoadingObserver;
import app.finance.core.domain.interactor.SmsLoadingObserverFactory;
import app.receipt.sms.SmsSyncRepository;
import app.finance.core.domain.interactor.SmsSyncRepositoryFactory;
import app.validation.DateValidator;
import app.validation.FdValidator;
import app.validation.FnValidator;
import app.validation.FpdValidator;
import app.validation.TotalValidator;
import app.validation.TypeValidator;
import app.finance.core.ui.base.ViewModelActivityInjector;
import app.dialogs.SmsAccountSheet;
import app.finance.core.ui.dialog.SmsAccountSheetInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class AppComponentImpl implements AppInjector {
  private final AppComponentImpl self = this;

  /**
   * Wrapped in DoubleCheck, so every activity injected with a ViewModelFactory shares one factory
   * and one view model map.
   */
  private Provider<ViewModelFactory> viewModelFactoryProvider;

  private Provider<Context> contextProvider;

  private Provider<QReaderViewModel> qReaderViewModelProvider;

  private Provider<DataSourceImpl> dataSourceImplProvider;

  private Provider<SmsRemoteDataSource> smsRemoteDataSourceProvider;

  private Provider<SmsTemplatesService> smsTemplatesServiceProvider;

  private Provider<Retrofit> retrofitProvider;

  private Provider<OkHttpClient> okHttpClientProvider;

  private Provider<LabelSource> labelSourceProvider;

  private Provider<SharedPreferences> sharedPreferencesProvider;

  private Provider<Decoder> decoderProvider;

  private Provider<SmsRepository> accountStoreProvider;

  private Provider<DatabaseRepository> accountRepositoryProvider;

  /**
   * Holds SmsTemplatesImpl, not a presenter; the navigation activities receive it through
   * setPreferences.
   */
  private Provider<SmsTemplatesImpl> drawerPresenterProvider;

  /**
   * Holds the single SmsLoadingObserver; it reaches the navigation activities through setSettings
   * and reaches SmsLogPresenter as its navigator.
   */
  private Provider<SmsLoadingObserver> navigatorProvider;

  private Provider<SmsReader> smsReaderProvider;

  private Provider<SmsSyncRepository> smsSyncRepositoryProvider;

  private Provider<BankListViewModel> bankListViewModelProvider;

  private Provider<QrReceiptFetcher> qrReceiptFetcherProvider;

  private Provider<QrCheckService> qrCheckServiceProvider;

  private Provider<FnValidator> fnValidatorProvider;

  private Provider<DateValidator> dateValidatorProvider;

  private Provider<FdValidator> fdValidatorProvider;

  private Provider<FpdValidator> fpdValidatorProvider;

  private Provider<TotalValidator> totalValidatorProvider;

  private Provider<TypeValidator> typeValidatorProvider;

  private Provider<ReceiptValidator> receiptValidatorProvider;

  private Provider<ReceiptEditViewModel> receiptPresenterProvider;

  private Provider<ReceiptDataSourceFactory> receiptDataSourceFactoryProvider;

  private Provider<ReceiptListViewModel> receiptListViewModelProvider;

  /**
   * Created in initialize and read only by viewModelFactoryProvider, which stores this Provider
   * rather than the map itself.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelFactoryMap;

  private Provider<ReceiptPreferences> receiptPreferencesProvider;

  /**
   * Only Builder.build calls this, and it always passes non-null modules.
   */
  private AppComponentImpl(AppContextProvider appContextProvider, AppModule appModuleParam,
      UseCaseModule useCaseModuleParam) {

    initialize(appContextProvider, appModuleParam, useCaseModuleParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here. Each factory's create receives the current value of the fields named in
   * its call, so a field must be assigned before any later line reads it. Moving, for example, the
   * labelSourceProvider line below the retrofitProvider line would pass null into RetrofitFactory.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private void initialize(final AppContextProvider appContextProvider,
      final AppModule appModuleParam, final UseCaseModule useCaseModuleParam) {

    // DoubleCheck.provider memoises the first get() result under double-checked locking, so the
    // OkHttpClient is built lazily on first use and then reused.
    this.okHttpClientProvider = DoubleCheck.provider(OkHttpClientFactory.create(appModuleParam));

    this.contextProvider = DoubleCheck.provider(ContextFactory.create(appContextProvider));

    // SharedPreferences needs the context, so contextProvider is assigned just above.
    this.sharedPreferencesProvider = DoubleCheck.provider(SharedPreferencesFactory.create(appModuleParam, contextProvider));

    this.decoderProvider = DoubleCheck.provider(DecoderFactory.create(appModuleParam));

    // Needs sharedPreferences, decoder and context, which is why those three providers come first.
    this.labelSourceProvider = DoubleCheck.provider(LabelSourceFactory.create(appModuleParam, sharedPreferencesProvider, decoderProvider, contextProvider));

    // Both network services, the SMS templates service here and the QR check service further down,
    // are built from this one Retrofit. They therefore share its OkHttpClient and LabelSource.
    this.retrofitProvider = DoubleCheck.provider(RetrofitFactory.create(appModuleParam, okHttpClientProvider, labelSourceProvider));

    this.smsTemplatesServiceProvider = DoubleCheck.provider(SmsTemplatesServiceFactory.create(appModuleParam, retrofitProvider));

    // This provider is not scoped, so each get() wraps the shared SmsTemplatesService in a fresh
    // SmsRemoteDataSource.
    this.smsRemoteDataSourceProvider = RemoteSourceProvider.create(smsTemplatesServiceProvider);

    this.dataSourceImplProvider = DoubleCheck.provider(DataSourceImplFactory.create(smsRemoteDataSourceProvider));

    this.accountRepositoryProvider = DoubleCheck.provider(ContextRepositoryFactory.create(contextProvider));

    // Reads accountRepositoryProvider, so the ContextRepositoryFactory line above it must stay
    // first.
    this.accountStoreProvider = DoubleCheck.provider(RepositoryFactory.create(contextProvider, accountRepositoryProvider));

    // Combines the remote data source with both repositories. As a singleton, the same
    // SmsTemplatesImpl reaches the bank list view model and the navigation activities.
    this.drawerPresenterProvider = DoubleCheck.provider(SmsTemplatesImplFactory.create(dataSourceImplProvider, contextProvider, accountStoreProvider, accountRepositoryProvider));

    // This provider is not scoped, so every get() creates a new SmsReader. The scoped
    // SmsSyncRepository below asks it for one when it is first built.
    this.smsReaderProvider = DataSourceProvider.create(contextProvider, accountRepositoryProvider);

    this.smsSyncRepositoryProvider = DoubleCheck.provider(SmsSyncRepositoryFactory.create(contextProvider, smsReaderProvider, accountRepositoryProvider, accountStoreProvider));

    this.navigatorProvider = DoubleCheck.provider(SmsLoadingObserverFactory.create(accountRepositoryProvider, smsSyncRepositoryProvider));

    // This provider is not scoped, so each request through the view model map creates a new
    // BankListViewModel over the shared SmsTemplatesImpl.
    this.bankListViewModelProvider = BankListViewModelFactory.create(drawerPresenterProvider);

    this.qrCheckServiceProvider = DoubleCheck.provider(QrCheckServiceFactory.create(appModuleParam, retrofitProvider));

    this.qrReceiptFetcherProvider = DoubleCheck.provider(QrReceiptFetcherFactory.create(qrCheckServiceProvider, labelSourceProvider, contextProvider));

    // All six validators are singletons, and each is created by its own UseCaseModule factory.
    this.dateValidatorProvider = DoubleCheck.provider(DateValidatorFactory.create(useCaseModuleParam));

    this.fdValidatorProvider = DoubleCheck.provider(FdValidatorFactory.create(useCaseModuleParam));

    this.fnValidatorProvider = DoubleCheck.provider(FnValidatorFactory.create(useCaseModuleParam));

    this.fpdValidatorProvider = DoubleCheck.provider(FpdValidatorFactory.create(useCaseModuleParam));

    this.totalValidatorProvider = DoubleCheck.provider(TotalValidatorFactory.create(useCaseModuleParam));

    this.typeValidatorProvider = DoubleCheck.provider(TypeValidatorFactory.create(useCaseModuleParam));

    // The combined validator is not scoped: each get() builds a new ReceiptValidator over the six
    // shared validators.
    this.receiptValidatorProvider = ReceiptValidatorFactory.create(dateValidatorProvider, fdValidatorProvider, fnValidatorProvider, fpdValidatorProvider, totalValidatorProvider, typeValidatorProvider);

    // QReaderViewModel draws on the receipt fetcher, the database repository and a
    // ReceiptValidator.
    this.qReaderViewModelProvider = QReaderViewModelFactory.create(qrReceiptFetcherProvider, accountRepositoryProvider, receiptValidatorProvider);

    // Not scoped, so each get() builds a new ReceiptPreferences object over the shared
    // SharedPreferences.
    this.receiptPreferencesProvider = ReceiptPreferencesFactory.create(appModuleParam, sharedPreferencesProvider);

    this.receiptPresenterProvider = ReceiptEditViewModelFactory.create(accountRepositoryProvider, receiptPreferencesProvider);

    // The paging data source factory is a singleton, but the list view model built from it on the
    // next line is not.
    this.receiptDataSourceFactoryProvider = DoubleCheck.provider(ReceiptDataSourceFactoryFactory.create(accountRepositoryProvider));

    this.receiptListViewModelProvider = ReceiptListViewModelFactory.create(receiptDataSourceFactoryProvider, accountRepositoryProvider);

    // ViewModel providers keyed by class, handed to the shared ViewModelFactory
    this.viewModelFactoryMap = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(5).put(BankListViewModel.class, (Provider) bankListViewModelProvider).put(QReaderViewModel.class, (Provider) qReaderViewModelProvider).put(ReceiptViewModel.class, (Provider) ReceiptViewModelFactory.create()).put(ReceiptEditViewModel.class, (Provider) receiptPresenterProvider).put(ReceiptListViewModel.class, (Provider) receiptListViewModelProvider).build();

    // The map built just above holds five entries, matching its size hint of 5. The
    // ReceiptViewModel entry comes from a factory with no dependencies, so no field keeps its
    // provider.
    this.viewModelFactoryProvider = DoubleCheck.provider(ViewModelFactoryFactory.create(viewModelFactoryMap));
  }

  /**
   * Passes the single DatabaseRepository held by accountRepositoryProvider.
   */
  private SmsAccountSheet injectSmsAccountSheet(SmsAccountSheet instance) {
    SmsAccountSheetInjector.injectRepository(instance, accountRepositoryProvider.get());
    return instance;
  }

  private AccountSpinner injectAccountSpinner(AccountSpinner instance) {
    AccountSpinnerBinder.bindRepository(instance, accountRepositoryProvider.get());
    return instance;
  }

  /**
   * All five values come from singleton providers. The presenter therefore shares its observer,
   * SmsRepository, sync repository and DatabaseRepository with the navigation activities.
   */
  private SmsLogPresenter injectSmsLogPresenter(SmsLogPresenter instance) {
    SmsLogPresenterInjector.injectMNavigator(instance, navigatorProvider.get());
    SmsLogPresenterInjector.injectMContext(instance, contextProvider.get());
    SmsLogPresenterInjector.injectMRepository(instance, accountStoreProvider.get());
    SmsLogPresenterInjector.injectMSmsSyncRepository(instance, smsSyncRepositoryProvider.get());
    SmsLogPresenterInjector.injectAccountRepository(instance, accountRepositoryProvider.get());
    return instance;
  }

  private ReceiptListActivity injectReceiptListActivity(ReceiptListActivity instance) {
    // ReceiptListActivity, ReceiptActivity, QReaderActivity, BankListActivity and
    // ViewReceiptActivity are injected the same way, each receiving the one shared factory.
    ViewModelActivityInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  private AccountSpinner2 injectAccountSpinner2(AccountSpinner2 instance) {
    AccountSpinner2Binder.bindRepository(instance, accountRepositoryProvider.get());
    return instance;
  }

  private ReceiptActivity injectReceiptActivity(ReceiptActivity instance) {
    ViewModelActivityInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  private QReaderActivity injectQReaderActivity(QReaderActivity instance) {
    ViewModelActivityInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Sets the BaseNavigationActivity members first and then HomeBuhActivity's own members. Repeated
   * get() calls return the cached singletons, so both sets point to the same three objects.
   */
  private HomeBuhActivity injectHomeBuhActivity(HomeBuhActivity instance) {
    BaseNavigationActivityInjector.setPreferences(instance, drawerPresenterProvider.get());
    BaseNavigationActivityInjector.setRepository(instance, accountRepositoryProvider.get());
    BaseNavigationActivityInjector.setSettings(instance, navigatorProvider.get());
    HomeBuhActivityInjector.setRepository(instance, accountRepositoryProvider.get());
    HomeBuhActivityInjector.setPreferences(instance, drawerPresenterProvider.get());
    HomeBuhActivityInjector.setSettings(instance, navigatorProvider.get());
    return instance;
  }

  private ExpensesEditor injectExpensesEditor(ExpensesEditor instance) {
    ExpensesEditorInjector.setRepository(instance, accountRepositoryProvider.get());
    return instance;
  }

  private TransferEditor injectTransferEditor(TransferEditor instance) {
    TransferEditorInjector.setRepository(instance, accountRepositoryProvider.get());
    return instance;
  }

  private BankListActivity injectBankListActivity(BankListActivity instance) {
    ViewModelActivityInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Sets the same three members that HomeBuhActivity also receives through
   * BaseNavigationActivityInjector.
   */
  private BaseNavigationActivity injectBaseNavigationActivity(
      BaseNavigationActivity instance) {
    BaseNavigationActivityInjector.setPreferences(instance, drawerPresenterProvider.get());
    BaseNavigationActivityInjector.setRepository(instance, accountRepositoryProvider.get());
    BaseNavigationActivityInjector.setSettings(instance, navigatorProvider.get());
    return instance;
  }

  private ViewReceiptActivity injectViewReceiptActivity(ViewReceiptActivity instance) {
    ViewModelActivityInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Each inject override hands off to the matching private inject method, which sets the
   * instance's members from this component's providers.
   */
  @Override
  public void inject(SmsAccountSheet instance) {
    injectSmsAccountSheet(instance);
  }

  /**
   * No members are set for HBApp, so this call has no effect on the instance.
   */
  @Override
  public void inject(HBApp instance) {
  }

  /**
   * Like inject(HBApp), this leaves the CategoryLayout unchanged.
   */
  @Override
  public void inject(CategoryLayout instance) {
  }

  @Override
  public void inject(TransferEditor instance) {
    injectTransferEditor(instance);
  }

  @Override
  public void inject(ReceiptActivity instance) {
    injectReceiptActivity(instance);
  }

  @Override
  public void inject(ExpensesEditor instance) {
    injectExpensesEditor(instance);
  }

  @Override
  public void inject(SmsLogPresenter instance) {
    injectSmsLogPresenter(instance);
  }

  @Override
  public void inject(HomeBuhActivity instance) {
    injectHomeBuhActivity(instance);
  }

  @Override
  public void inject(ViewReceiptActivity instance) {
    injectViewReceiptActivity(instance);
  }

  /**
   * Sets nothing on BrowserActivity.
   */
  @Override
  public void inject(BrowserActivity instance) {
  }

  @Override
  public void inject(AccountSpinner2 instance) {
    injectAccountSpinner2(instance);
  }

  @Override
  public void inject(BaseNavigationActivity instance) {
    injectBaseNavigationActivity(instance);
  }

  @Override
  public void inject(BankListActivity instance) {
    injectBankListActivity(instance);
  }

  @Override
  public void inject(ReceiptListActivity instance) {
    injectReceiptListActivity(instance);
  }

  @Override
  public void inject(AccountSpinner instance) {
    injectAccountSpinner(instance);
  }

  @Override
  public void inject(QReaderActivity instance) {
    injectQReaderActivity(instance);
  }

  /**
   * Only the AppContextProvider can be supplied from outside, because appModule and useCaseModule
   * have no setters. build() therefore fills those two with default instances. If build() is
   * called twice, the second component reuses the AppModule and UseCaseModule created by the first
   * call.
   */
  public static final class Builder {
    private AppModule appModule;

    private AppContextProvider appContextProvider;

    private UseCaseModule useCaseModule;

    private Builder() {
    }

    /**
     * Preconditions.checkNotNull throws NullPointerException on null, so a missing context source
     * fails here rather than inside a later provider.
     */
    public Builder module(AppContextProvider appContextProvider) {
      this.appContextProvider = Preconditions.checkNotNull(appContextProvider);
      return this;
    }

    public AppInjector build() {
      // Throws IllegalStateException if module(...) was never called, since the context has no
      // default.
      Preconditions.checkBuilderRequirement(appContextProvider, AppContextProvider.class);
      if (appModule == null) {
        this.appModule = new AppModule();
      }
      if (useCaseModule == null) {
        this.useCaseModule = new UseCaseModule();
      }
      return new AppComponentImpl(appContextProvider, appModule, useCaseModule);
    }
  }
}
