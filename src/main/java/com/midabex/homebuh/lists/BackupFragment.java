package com.midabex.homebuh.lists;

public class BackupFragment extends TransactionListFragment2 {
}
