/*
 * Screen listing bank names, with a reload action in the toolbar. It renders ListState values from
 * BankListViewModel. Loaded fills BankAdapter and shows the list, Empty shows a placeholder text,
 * and Loading shows a progress bar and spins the reload icon. Error only stops that loading
 * display. A reload tap asks the view model to refresh, and leaving the screen opens
 * SmsLogActivity.
 */
package com.midabex.newhomebuh.presentation.banks

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseActivity2
import app.ui.base.state.ListState
import com.midabex.homebuh.HBApp
import com.midabex.homebuh.R
import com.midabex.newhomebuh.presentation.smslog.SmsLogActivity

class BankListActivity : BaseActivity2<ListState, BankListViewModel>() {

    override val viewModel: BankListViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(BankListViewModel::class.java)
    }
    private val adapter: BankAdapter = BankAdapter()

    private var menu: Menu? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so viewModelFactory is set before the lazy
        // viewModel can first be read.
        HBApp.appComponent.inject(this)
        super.onCreate(savedInstanceState)
        // The theme is chosen after super.onCreate but before setContentView, so the inflated
        // layout uses it.
        setTheme(if ((applicationContext as HBApp).isBlackTheme) R.style.AppTheme_Black else R.style.AppTheme)
        setContentView(R.layout.activity_bank_list)
        setupToolbar()
        setupRecyclerView()
        observeViewModel()
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.title = getString(R.string.bank_list_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.bank_list_rv).adapter = adapter
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_bank_list, menu)
        // Kept so showLoading and hideLoading can reach the reload item; until this runs it is
        // null and those calls only toggle the progress bar.
        this.menu = menu
        menu.findItem(R.id.miReload)?.apply {
            // The reload item uses a custom action view, so its own click listener triggers the
            // refresh and the view itself can be animated.
            setActionView(R.layout.menu_item_reload)
            actionView?.setOnClickListener { viewModel.refresh() }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.miReload -> viewModel.refresh()
        }
        return true
    }

    /**
     * Error leaves the list and empty views as they were, so the last shown banks or placeholder
     * stay visible.
     */
    override fun render(state: ListState) {
        when (state) {
            is ListState.Loaded -> showBanks(state.data)
            is ListState.Empty -> showEmpty()
            is ListState.Loading -> showLoading()
            is ListState.Error -> hideLoading()
        }
    }

    private fun showBanks(banks: List<String>) {
        findViewById<ProgressBar>(R.id.bank_list_pb).visibility = View.GONE
        findViewById<TextView>(R.id.bank_list_empty).visibility = View.GONE
        findViewById<RecyclerView>(R.id.bank_list_rv).visibility = View.VISIBLE
        adapter.submitList(banks)
    }

    private fun showEmpty() {
        findViewById<ProgressBar>(R.id.bank_list_pb).visibility = View.GONE
        findViewById<TextView>(R.id.bank_list_empty).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.bank_list_rv).visibility = View.GONE
    }

    private fun showLoading() {
        menu?.findItem(R.id.miReload)?.apply {
            actionView?.startAnimation(AnimationUtils.loadAnimation(this@BankListActivity, R.anim.rotate))
        }
        // The list and placeholder keep their visibility while loading.
        findViewById<ProgressBar>(R.id.bank_list_pb).visibility = View.VISIBLE
    }

    private fun hideLoading() {
        menu?.findItem(R.id.miReload)?.apply {
            actionView?.clearAnimation()
        }
        findViewById<ProgressBar>(R.id.bank_list_pb).visibility = View.GONE
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Finishing and then starting SmsLogActivity means both back and the toolbar home arrow
        // land on the SMS log screen.
        finish()
        startActivity(Intent(this, SmsLogActivity::class.java))
    }

}
