package com.midabex.homebuh.lists;

public class TransactionListFragment extends TransactionListFragment2 {
}
