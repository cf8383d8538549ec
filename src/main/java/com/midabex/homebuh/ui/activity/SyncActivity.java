/*
 * The activity moves the app's database between devices through one of four media: the device's
 * external storage, Dropbox, an SMB share or Google Drive. Picking a medium sets syncState.
 * updateSyncState then zips the database into a file named hbuh.sync, either writing it into a
 * folder or uploading it with a background task. The action button later fetches hbuh.sync.ok from
 * the same medium into syncOkFile, and restoreFromCache swaps it in as the live database.
 * Background tasks sit in HBApp.runningTasks, so onPause and onResume can detach and reattach this
 * activity. syncState and the cached file paths survive recreation through the saved instance
 * state.
 */
package com.midabex.homebuh.ui.activity;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.hierynomus.mssmb2.SMBApiException;
import com.midabex.homebuh.BackupHelper;
import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.LocaleContextWrapper;
import com.midabex.homebuh.R;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.lists.BackupFragment;
import com.midabex.homebuh.provider.HomeBuhProvider;
import com.midabex.homebuh.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

@SuppressLint("NewApi")
public class SyncActivity extends Activity {
	/**
	 * Set once by the static probe below: true when the backup-agent class loads. It decides
	 * whether a written file is reported through BackupHelper.notifyFileChanged or through a
	 * media-mounted broadcast for its folder.
	 */
	public static Boolean backupAgentAvailable = null;
	/**
	 * Set by the same static probe, from whether CalendarContract can be loaded.
	 */
	public static Boolean calendarApiAvailable = null;
	/**
	 * Automatic download retries left. Each failed, uncancelled download that found its file
	 * decrements the counter before testing it. From 3, the values 2, 1 and 0 still pass, so up to
	 * three re-runs follow the first failure, and -1 stops them. startDriveSync and
	 * startDropboxSync reset it to 3.
	 */
	public int downloadRetries=3;
	/**
	 * Automatic upload retries left, counted the same way as downloadRetries. Only the Dropbox and
	 * Drive upload tasks use it; SMB uploads don't retry.
	 */
	public int uploadRetries=3;
	/**
	 * Maps each random request code from startActivityWithCallback to the handler key that
	 * onActivityResult passes on. It is saved and restored with the instance state, so a result
	 * arriving after recreation still finds its key.
	 */
	protected @SuppressLint("UseSparseArrays")
	HashMap<Integer, Integer> pendingResults = new HashMap<Integer, Integer>();
	/**
	 * Outgoing copy of the database. For local storage it lives in the chosen external folder; for
	 * remote media it is the cache file that was uploaded. Its existence tells updateSyncState
	 * that the upload is already done.
	 */
	File syncFile=null;
	/**
	 * Incoming copy from the other device. When this file exists, restoreFromCache has something
	 * to restore.
	 */
	File syncOkFile=null;
	private com.dropbox.core.v2.DbxClientV2 dropboxClient = null;
	private Drive driveService;
	private Button driveButton;
	/**
	 * Only the start methods, the upload tasks and the failure paths change this value. The value
	 * -1 makes updateSyncState show the idle panel and drop every sync file.
	 */
	private int syncState=-1; // -1 unknown; 0-local; 1-dropbox; 2-SMB, 3-drive
	/**
	 * Plain paths mirror syncFile and syncOkFile across recreation. updateSyncState rebuilds the
	 * File objects from them in the remote branches.
	 */
	private String cacheSyncFilePath=null;
	private String cacheSyncFileOkPath=null;

	/**
	 * The idle panel (medium choice) is shown only for state -1. The busy panel and the action
	 * button are shown for every other state.
	 */
	private LinearLayout idlePanel=null;
	private LinearLayout busyPanel=null;
	private Button actionButton=null;
	private TextView statusText=null;

	static {
		// Class.forName throws when the class is absent from the running platform, so each flag
		// records whether that API can be used.
		try {
		    Class.forName("android.app.backup.BackupAgentHelper");
		    backupAgentAvailable = true;
		} catch (Exception e) {
			Log.e("HomeBuh", "Api level 8 unsupported");
			backupAgentAvailable = false;
		}
	    try {
	    	Class.forName("android.provider.CalendarContract");
	    	calendarApiAvailable = true;
	    } catch (Exception e) {
			Log.e("HomeBuh", "Api level 14 unsupported");
	    	calendarApiAvailable = false;
	    }
	}

	/**
	 * Copies the SMB target's ok file into a uniquely named file in the cache directory, showing a
	 * horizontal progress dialog. On success it hands the file to the activity for restoring, and
	 * on failure it retries.
	 */
	private class SmbDownloadTask extends AsyncTask<Void, Long, Boolean> {

		private SyncActivity activity;
		private String errorMessage;
		private String localPath =null;
		private FileOutputStream outputStream;
		private boolean cancelled;
		private Long totalSize;
		private boolean notFound=false;
		private com.hierynomus.smbj.share.File smbShare;
		private final ProgressDialog progressDialog;

		/**
		 * The task adds itself to the app's runningTasks before showing its dialog. That lets
		 * onRetryClicked and onPause/onResume find it. openSmbTarget runs here only to label the
		 * dialog, falling back to a fixed name when the target is null.
		 */
		public SmbDownloadTask(SyncActivity activity) {
			this.activity = activity;
			((HBApp)getApplication()).runningTasks.add(this);
			AppUtils.SmbSyncTarget target=AppUtils.openSmbTarget(activity);
			this.progressDialog=new ProgressDialog(activity);
			this.progressDialog.setMessage("Downloading " +(target!=null? target.okFilePath : "/hbuh.sync.ok"));
			this.progressDialog.setMax(100);
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			this.progressDialog.setProgress(0);
			this.progressDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// doInBackground checks this flag between steps and the progress listener
					// checks it during the transfer. Closing the output stream also makes an
					// ongoing write fail, which ends the read.
					cancelled=true;
					errorMessage="Canceled";
					if (outputStream!=null) {
						try {
							outputStream.close();
						} catch (IOException e) {
						}
					}
				}
			});
			this.progressDialog.show();
		}
		private void showToast(String message) {
			Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
			toast.show();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				if (cancelled) return false;
				if (activity==null) {
					return false;
				}
				// A random UUID name keeps this download apart from earlier downloads and from the
				// upload files that share the cache directory.
				localPath=activity.getCacheDir().getAbsolutePath()+"/"+UUID.randomUUID().toString();
				
				// A null target means the SMB settings can't be turned into a share and path, so
				// the task fails with a retryable error.
				if (AppUtils.openSmbTarget(activity)==null) {
					errorMessage="Bad SMB path";
					return false;
				}
				
				// A null file is treated as a missing remote copy. onPostExecute then shows the
				// remote-copy-missing dialog instead of retrying.
				smbShare=AppUtils.openSmbFile(SyncActivity.this, true);
				
				if (smbShare==null) {
					errorMessage="File not found";
					notFound=true;
					return false;
				}
				if (cancelled) return false;
				try {
					outputStream=new FileOutputStream(localPath);
				} catch (FileNotFoundException e) {
					errorMessage="Couldn't create a local file to store the image";
					return false;
				}
				if (cancelled) return false;
				
				try {
				// The listener stores the reported maximum in totalSize, so onProgressUpdate can
				// turn byte counts into percentages. A cancel closes the share from inside the
				// callback.
				smbShare.read(outputStream, new com.hierynomus.smbj.ProgressListener() {
					
					@Override
					public void onProgressChanged(long progress, long max) {
						totalSize=max;
						publishProgress(progress);
						if (cancelled) {
							smbShare.close();
						}
					}
				});
				} finally {
					// The share is closed here whether the read finished or threw.
					smbShare.close();
				}

				// The stream is closed before reporting success, so every byte is flushed before
				// restoreFromCache reads the file.
				outputStream.close();
				
				if (cancelled) return false;

				return true;
			} catch (SMBApiException e) {
				// Each failure leaves an errorMessage and falls through to return false.
				// onPostExecute shows that message as a toast and may start a retry.
				e.printStackTrace();
				errorMessage="Bad SMB path";
			} catch (MalformedURLException e) {
				e.printStackTrace();
				errorMessage="Bad SMB path";
			} catch (UnknownHostException e) {
				e.printStackTrace();
				errorMessage="Bad SMB path";
			} catch (IOException e) {
				e.printStackTrace();
				errorMessage="read/write error";
			}
			return false;
		}

        @Override
        protected void onPostExecute(Boolean result) {
        	// Dismissing can throw once the dialog's window has gone, for example after the
        	// activity was recreated; the exception is ignored.
        	try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// ignore.
			}
			try {
				if (outputStream!=null) outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The File object is built whenever a local path was assigned, even on failure, so the
			// partial download can be deleted at the end.
			File localFile=null;
			if (localPath!=null) {
				localFile=new File(localPath);
			}        	
        	
        	((HBApp)getApplication()).runningTasks.remove(this);
        	
        	
            // activity is null while the screen is paused, because onPause detaches every task.
            // Then no UI work happens and the downloaded file is deleted below.
            if (activity != null) {
            	activity.actionButton.setEnabled(true);
            	activity.unlockOrientation();
                // On success the path is cached so it survives recreation. Both remote files are
                // removed so the next round starts from an empty share, and the restore runs at
                // once.
                if (result && localFile!=null) {
                	activity.cacheSyncFileOkPath=localPath;
                	activity.syncOkFile=localFile;
                	
                    AppUtils.SmbSyncTarget target=AppUtils.openSmbTarget(activity);
                    if (target!=null) {
                    	try {
							if (target.share.fileExists(target.okFilePath)) {
								target.share.rm(target.okFilePath);
							}
						} catch (SMBApiException e) {
							e.printStackTrace();
						}
                    	try {
							if (target.share.fileExists(target.syncFilePath)) {
								target.share.rm(target.syncFilePath);
							}
						} catch (SMBApiException e) {
							e.printStackTrace();
						}
                    }
                	
                	activity.restoreFromCache();
                	// Returning here keeps the downloaded file, which is now syncOkFile, from
                	// being deleted below.
                	return;
                } else {
                	activity.cacheSyncFileOkPath=null;
                	activity.syncOkFile=null;
                    // A missing remote copy gets a dialog and no retry, since downloading again
                    // would find nothing.
                    if (notFound) {
                        try {
				        	new AlertDialog.Builder(SyncActivity.this).setMessage(StringIds.syncRemoteCopyMissing)
				            .setNeutralButton(StringIds.buttonOk, null).show().setOwnerActivity(SyncActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
                    } else {
                    	showToast(errorMessage);
                        // Pre-decrement: with downloadRetries at 0 the test becomes -1 >= 0 and no
                        // retry starts. A cancelled task never retries.
                        if (!cancelled && --activity.downloadRetries>=0) {
                        	new SmbDownloadTask(activity).execute();
                        }
                    }
                }
            }
            // Reached on failure or when detached. Only the local temporary file is removed.
            if (localFile!=null) localFile.delete();
        }
        
        @Override
        protected void onProgressUpdate(Long... progress) {
            // The percentage is rounded to the nearest whole value. For example, 512 of 2048 bytes
            // gives 25.0 + 0.5, which truncates to 25.
            int percent = (int) (100.0 * progress[0] / totalSize + 0.5);
            progressDialog.setProgress(percent);
	    }
	}

	
	/**
	 * Downloads /hbuh.sync.ok from the Dropbox app folder into a random cache file. It follows the
	 * same success, missing-file and retry handling as SmbDownloadTask.
	 */
	private class DropboxDownloadTask extends AsyncTask<Void, Long, Boolean> {

		private SyncActivity activity;
		private com.dropbox.core.v2.DbxClientV2 dropboxClient;
		private String remotePath;
		private String errorMessage;
		private String localPath =null;
		private FileOutputStream outputStream;
		private boolean cancelled, notFound=false;
		private Long totalSize;
		private final ProgressDialog progressDialog;

		public DropboxDownloadTask(SyncActivity activity, com.dropbox.core.v2.DbxClientV2 dropboxClient) {
			this.activity = activity;
			this.dropboxClient = dropboxClient;
			// The remote name is fixed. The upload side writes /hbuh.sync and the other device is
			// expected to provide /hbuh.sync.ok.
			this.remotePath = "/hbuh.sync.ok";
			((HBApp)getApplication()).runningTasks.add(this);
			this.progressDialog=new ProgressDialog(activity);
			this.progressDialog.setMessage("Downloading " +remotePath);
			this.progressDialog.setMax(100);
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			this.progressDialog.setProgress(0);
			this.progressDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancelled=true;
					errorMessage="Canceled";
					if (outputStream!=null) {
						try {
							outputStream.close();
						} catch (IOException e) {
						}
					}
				}
			});
			this.progressDialog.show();
		}

		private void showToast(String message) {
			Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
			toast.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				if (cancelled) return false;
				Metadata rm;
				try {
					// A metadata error or a non-file entry (such as a folder) both count as "not
					// found". That leads to the dialog rather than a retry.
					rm=dropboxClient.files().getMetadata(remotePath);
					if (!(rm instanceof FileMetadata)) {
						errorMessage="File not found";
						notFound=true;
						return false;
					}
				} catch (com.dropbox.core.v2.files.GetMetadataErrorException e) {
					errorMessage="File not found";
					notFound=true;
					return false;
				}
				if (cancelled) return false;
				if (activity==null) {
					return false;
				}
				// The cache file is created only after the remote file is confirmed, so a missing
				// remote copy leaves nothing to clean up.
				localPath=activity.getCacheDir().getAbsolutePath()+"/"+UUID.randomUUID().toString();
				outputStream=new FileOutputStream(localPath);
				
				// The download is pinned to the revision just read, so the bytes match the
				// metadata that was checked. Cancelling closes outputStream, which makes this
				// write throw.
				dropboxClient.files().download(rm.getPathLower(),((FileMetadata)rm).getRev()).download(outputStream);
				
				if (cancelled) return false;

				return true;
			} catch (DbxException e) {
				// Dropbox and I/O failures both end in a retryable error. A cancelled task still
				// skips the retry because of the cancelled flag.
				errorMessage="Dropbox error.  Try again.";
			} catch (IOException e) {
				errorMessage="Unknown error.  Try again.";
			}
			return false;
		}

        @Override
        protected void onPostExecute(Boolean result) {
        	try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// ignore.
			}
			try {
				if (outputStream!=null) outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			File localFile=null;
			if (localPath!=null) {
				localFile=new File(localPath);
			}
			((HBApp)getApplication()).runningTasks.remove(this);
			
			
            if (activity != null) {
            	activity.actionButton.setEnabled(true);
            	activity.unlockOrientation();
                // After a good download, both remote files are deleted on the UI thread before the
                // restore. A failed delete is only logged.
                if (result && localFile!=null) {
                	activity.cacheSyncFileOkPath=localPath;
                	activity.syncOkFile=localFile;
                	try {
						dropboxClient.files().delete("/hbuh.sync");
					} catch (DbxException e) {
						e.printStackTrace();
					}
                	try {
						dropboxClient.files().delete("/hbuh.sync.ok");
					} catch (DbxException e) {
						e.printStackTrace();
					}
                	activity.restoreFromCache();
                	return;
                } else {
                	activity.cacheSyncFileOkPath=null;
                	activity.syncOkFile=null;
                    if (notFound) {
                    	try {
				        	new AlertDialog.Builder(SyncActivity.this).setMessage(StringIds.syncRemoteCopyMissing)
				            .setNeutralButton(StringIds.buttonOk, null).show().setOwnerActivity(SyncActivity.this);
                    	} catch (Exception e) {
						}
                    } else {
                    	showToast(errorMessage);
                        // A retry needs the client this task was given. The counter is still
                        // decremented when the client is null.
                        if (!cancelled && --activity.downloadRetries>=0) {
                        	if (dropboxClient != null) {
                          	    new DropboxDownloadTask(activity, dropboxClient).execute();
                        	}
                        }
                    }
                }
            }
            if (localFile!=null) localFile.delete();
        }
        
        @Override
        protected void onProgressUpdate(Long... progress) {
            int percent = (int) (100.0 * progress[0] / totalSize + 0.5);
            progressDialog.setProgress(percent);
	    }
	}
	
	/**
	 * Finds hbuh.sync.ok in the Drive root by title and streams it into a random cache file in
	 * 8192-byte chunks. The transfer counts as a success only when the bytes copied equal the file
	 * size Drive reports.
	 */
	private class DriveDownloadTask extends AsyncTask<Void, Long, Boolean> {

		private SyncActivity activity;
		private Drive driveService;
		private String errorMessage;
		private String localPath =null;
		private FileOutputStream outputStream;
		private boolean cancelled, notFound=false;
		private Long totalSize;
		private final ProgressDialog progressDialog;

		public DriveDownloadTask(SyncActivity activity) {
			this.activity = activity;
			// The service is taken from the activity when the task is created. A later change to
			// activity.driveService doesn't reach this task.
			this.driveService = activity.driveService;
			((HBApp)getApplication()).runningTasks.add(this);
			this.progressDialog=new ProgressDialog(activity);
			this.progressDialog.setMessage("Downloading " +"/hbuh.sync.ok");
			this.progressDialog.setMax(100);
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			this.progressDialog.setProgress(0);
			this.progressDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancelled=true;
					errorMessage="Canceled";
					if (outputStream!=null) {
						try {
							outputStream.close();
						} catch (IOException e) {
						}
					}
				}
			});
			this.progressDialog.show();
		}

		private void showToast(String message) {
			Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
			toast.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				if (cancelled) return false;
				// The query limits the search to the root folder and the exact title. If several
				// files match, the first one returned is used.
				FileList list=(FileList) driveService.files().list().setQ("'root' in parents and title='hbuh.sync.ok'").execute();
				com.google.api.services.drive.model.File rm=null;
				for (com.google.api.services.drive.model.File f : list.getItems()) {
					rm=f;
					break;
				}
				if (cancelled) return false;
				if (rm==null) {
					errorMessage="File not found";
					notFound=true;
					return false;
				}
                // The reported size serves both as the progress denominator and as the final
                // completeness check.
                totalSize = rm.getFileSize();				
				if (cancelled) return false;
				if (activity==null) {
					return false;
				}
				localPath=activity.getCacheDir().getAbsolutePath()+"/"+UUID.randomUUID().toString();
				try {
					outputStream=new FileOutputStream(localPath);
				} catch (FileNotFoundException e) {
					errorMessage="Couldn't create a local file to store the image";
					return false;
				}
				if (cancelled) return false;
				InputStream iStream = openDownloadStream(driveService, rm);
				// A null stream comes from openDownloadStream when the file has no download URL or
				// the request fails. Both cases are reported like a missing file.
				if (iStream == null) {
                    errorMessage="File not found";
                    notFound=true;
                    return false;
                }
                byte[] buffer = new byte[8192];
                int bytesRead;
                long done = 0;
                try {
                // Progress is published after every chunk. For example, after three full chunks
                // done is 24576, and onProgressUpdate shows that share of totalSize.
                while ((bytesRead = iStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                    done += bytesRead;
                    publishProgress(done);
                    if (cancelled) {
                        break;
                    }
                }
                } finally {
                iStream.close();				
                }
				// A cancel breaks the loop early. The check here turns that into failure before
				// the length comparison.
				if (cancelled) return false;

				// A 20000-byte file that arrives whole gives done == 20000 and true. A stream that
				// ends at 16384 bytes returns false and goes down the retry path.
				return (totalSize==done ? true : false);
			} catch (IOException e) {
				errorMessage="Network error.  Try again.";
				e.printStackTrace();
			}
			return false;
		}

        @Override
        protected void onPostExecute(Boolean result) {
        	try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// ignore.
			}
			try {
				if (outputStream!=null) outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			File localFile=null;
			if (localPath!=null) {
				localFile=new File(localPath);
			}
			((HBApp)getApplication()).runningTasks.remove(this);
			
            if (activity != null) {
            	activity.actionButton.setEnabled(true);
            	activity.unlockOrientation();
                // Removing the remote files is a network call, so it runs on its own thread while
                // the restore proceeds without waiting for it.
                if (result && localFile!=null) {
                	activity.cacheSyncFileOkPath=localPath;
                	activity.syncOkFile=localFile;
                	
            		(new Thread (new Runnable() {
            			@Override
            			public void run() {
                        	try {
                        		// Both names are matched in one query, so a single pass removes
                        		// the outgoing and incoming copies.
                        		FileList list=(FileList) driveService.files().list().setQ("'root' in parents and (title='hbuh.sync' or title='hbuh.sync.ok')").execute();
        						for (com.google.api.services.drive.model.File f : list.getItems()) {
                                	try {
        								// The file is trashed first and then deleted. A failure in
        								// either step is logged and the loop continues with the
        								// next file.
        								f=driveService.files().trash(f.getId()).execute();
        							} catch (IOException e) {
        								e.printStackTrace();
        							}
                                	try {
        								driveService.files().delete(f.getId()).execute();
        							} catch (IOException e) {
        								e.printStackTrace();
        							}
        						}
        					} catch (IOException e) {
        						e.printStackTrace();
        					}
                        }
            		})).start();
                	activity.restoreFromCache();
                	return;
                } else {
                	activity.cacheSyncFileOkPath=null;
                	activity.syncOkFile=null;
                    if (notFound) {
                    	try {
				        	new AlertDialog.Builder(SyncActivity.this).setMessage(StringIds.syncRemoteCopyMissing)
				            .setNeutralButton(StringIds.buttonOk, null).show().setOwnerActivity(SyncActivity.this);
                    	} catch (Exception e) {
						}
                    } else {
                    	showToast(errorMessage);
                        // The retry uses activity.driveService as it is at that moment, through
                        // the constructor.
                        if (!cancelled && --activity.downloadRetries>=0) {
                        	new DriveDownloadTask(activity).execute();
                        }
                    }
                }
            }
            if (localFile!=null) localFile.delete();
        }
        
        @Override
        protected void onProgressUpdate(Long... progress) {
            int percent = (int) (100.0 * progress[0] / totalSize + 0.5);
            progressDialog.setProgress(percent);
	    }
	}
	
	/**
	 * Uploads the zipped database to /hbuh.sync in the Dropbox app folder. On success it records
	 * the file as the activity's syncFile; after the retries run out it returns the activity to
	 * the idle state.
	 */
	private class DropboxUploadTask extends AsyncTask<Void, Long, Boolean> {

		public SyncActivity activity;
	    private com.dropbox.core.v2.DbxClientV2 dropboxClient;
	    private String remotePath;
	    private File localFile;
	    private long totalSize;
		private String errorMessage;
		private final ProgressDialog progressDialog;

		public DropboxUploadTask(SyncActivity activity, com.dropbox.core.v2.DbxClientV2 dropboxClient, File localFile) {
			this.activity=activity;
			// The length is taken when the task is built. It is the denominator for the progress
			// percentage.
			this.totalSize = localFile.length();
			this.dropboxClient = dropboxClient;
			this.remotePath = "/hbuh.sync";
			this.localFile = localFile;
			((HBApp)getApplication()).runningTasks.add(this);
			this.progressDialog=new ProgressDialog(activity);
			this.progressDialog.setMax(100);
			this.progressDialog.setMessage("Uploading " +remotePath);
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			this.progressDialog.setProgress(0);
			// The dialog's button has an empty handler, so pressing it only closes the dialog and
			// the upload goes on.
			this.progressDialog.setButton(activity.getText(StringIds.progressDialogButton), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			this.progressDialog.show();
		}

		private void showToast(String message) {
			Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
			toast.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				FileInputStream inputStream=new FileInputStream(localFile);
				try {
				// OVERWRITE replaces an /hbuh.sync left by an earlier round instead of failing or
				// creating a renamed copy. Non-null metadata means the upload finished.
				FileMetadata m= (FileMetadata) dropboxClient.files().uploadBuilder(remotePath).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
				if (m != null) {
					return true;
				}
				} finally {
					inputStream.close();
				}
			} catch (DbxException e) {
				errorMessage="Dropbox error.  Try again.";
			} catch (IOException e) {
				errorMessage="Unknown error.  Try again.";
			}
			return false;
		}

        @Override
        protected void onPostExecute(Boolean result) {
        	try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// ignore.
			}
			((HBApp)getApplication()).runningTasks.remove(this);
			
			if (activity != null) {
                // On success the uploaded cache file becomes syncFile. When updateSyncState sees
                // that file, it stops after the restore check instead of starting another upload.
                if (result) {
                	activity.syncFile=localFile;
                	activity.cacheSyncFilePath=activity.syncFile.getAbsolutePath();
                	activity.syncState=1;
                	activity.updateSyncState();
                	return;
                } else {
                	showToast(errorMessage);
                    // A retry reuses the same local file. Returning keeps that file from being
                    // deleted below.
                    if (--activity.uploadRetries>=0) {
                	    new DropboxUploadTask(activity, dropboxClient, localFile).execute();
                	    return;
                    } else {
                    	// With retries exhausted, state -1 makes updateSyncState show the idle
                    	// panel and clear the cached paths. The uploaded file itself is deleted on
                    	// the next line.
                    	activity.syncState=-1;
                    	activity.updateSyncState();
                    }
                }
			}
            // Also reached when the activity is detached. The finished upload then isn't recorded,
            // and its local file is removed.
            if (localFile!=null) localFile.delete();
        }
        
        @Override
        protected void onProgressUpdate(Long... progress) {
            // totalSize is the file length in bytes; rounding works as in the download tasks.
            int percent = (int) (100.0 * progress[0] / totalSize + 0.5);
            progressDialog.setProgress(percent);
	    }
	}

	/**
	 * Inserts the zipped database into the Drive root under the title hbuh.sync. It reports the
	 * upload progress and hands an authorization prompt back to the activity when Drive asks for
	 * one.
	 */
	private class DriveUploadTask extends AsyncTask<Void, Long, Boolean> {

		public SyncActivity activity;
	    private Drive driveService;
	    private String remoteTitle;
	    private Drive.Files.Insert uploadRequest;
	    private File localFile;
		private String errorMessage;
		private final ProgressDialog progressDialog;

		public DriveUploadTask(SyncActivity activity, File localFile) {
			this.activity=activity;
			this.driveService = activity.driveService;
			// Used as-is only for the dialog text; the slash is stripped before it becomes the
			// Drive title.
			this.remoteTitle = "/hbuh.sync";
			this.localFile = localFile;
			((HBApp)getApplication()).runningTasks.add(this);
			this.progressDialog=new ProgressDialog(activity);
			this.progressDialog.setMax(100);
			this.progressDialog.setMessage("Uploading " +remoteTitle);
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			this.progressDialog.setProgress(0);
			this.progressDialog.setButton(activity.getText(StringIds.progressDialogButton), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			this.progressDialog.show();
		}

		private void showToast(String message) {
			Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
			toast.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// The file is sent as opaque binary with a generic MIME type, matching the type
				// set on the metadata below.
				FileContent mediaContent = new FileContent("application/octet-stream", localFile);
		        com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
		        
		        // With the slash removed the title is "hbuh.sync". That is the name the
		        // list-and-delete queries in this class search for.
		        body.setTitle(remoteTitle.replace("/", ""));
		        // The parent id "root" places the file in the top-level folder, where
		        // DriveDownloadTask looks for the incoming copy.
		        body.setParents(Arrays.asList(new ParentReference().setId("root")));
		        body.setMimeType("application/octet-stream");

		        // insert always creates a new file rather than replacing one. Earlier copies
		        // disappear only through the list-and-delete passes in startDriveSync, resetSync
		        // and the Drive download's success path.
		        uploadRequest = driveService.files().insert(body, mediaContent);
		        uploadRequest.getMediaHttpUploader().setProgressListener(new MediaHttpUploaderProgressListener() {
					@Override
					public void progressChanged(MediaHttpUploader uploader) throws IOException {
	                    if (uploader!=null) {
	                    	// The uploader reports a fraction from 0 to 1, so it is scaled here.
	                    	// For example, 0.42 becomes 42, and onProgressUpdate shows that value
	                    	// without further scaling.
	                    	double percent=(100.0*uploader.getProgress());
	                    	publishProgress((long)percent);
	                    }
					}
				});

				com.google.api.services.drive.model.File m= uploadRequest.execute();
				if (m != null) {
					return true;
				}
			} catch (UserRecoverableAuthIOException e) {
				if (activity != null) {
					// The intent asks the user to grant Drive access. onActivityResult handles
					// request 19 by rebuilding the service and clicking the Drive button again, or
					// by reopening the account picker.
					startActivityForResult(e.getIntent(), 19);
					progressDialog.dismiss();
				}
			} catch (IOException e) {
				errorMessage="Network error.  Try again.";
				e.printStackTrace();
			}
			return false;
		}

        @Override
        protected void onPostExecute(Boolean result) {
        	try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// ignore.
			}
			((HBApp)getApplication()).runningTasks.remove(this);
			
			if (activity != null) {
                // On success, state 3 plus an existing syncFile makes updateSyncState only wait
                // for the incoming copy.
                if (result) {
                	activity.syncFile=localFile;
                	activity.cacheSyncFilePath=activity.syncFile.getAbsolutePath();
                	activity.syncState=3;
                	activity.updateSyncState();
                	return;
                } else {
                	showToast(errorMessage);
                    // This uses the shared uploadRetries counter, so each failure lowers it until
                    // -1 stops further attempts.
                    if (--activity.uploadRetries>=0) {
                    	new DriveUploadTask(activity, localFile).execute();
                    	return;
                    } else {
                    	activity.syncState=-1;
                    	activity.updateSyncState();
                    }
                }
			}
            if (localFile!=null) localFile.delete();
        }
        
        @Override
        protected void onProgressUpdate(Long... progress) {
        	// The value is already a percentage from the progress listener.
        	int percent=progress[0].intValue();
            progressDialog.setProgress(percent);
	    }
	}
	
	/**
	 * Writes the zipped database to the configured SMB share. It has no automatic retry: any
	 * failure returns the activity to the idle state.
	 */
	private class SmbUploadTask extends AsyncTask<Void, Long, Boolean> {

		public SyncActivity activity;
		private String remotePath;
		private File localFile;
		private String errorMessage;
		private long totalSize;
		private boolean cancelled;
		private final ProgressDialog progressDialog;

		public SmbUploadTask(SyncActivity activity, File localFile) {
			this.activity=activity;
			this.totalSize = localFile.length();
			this.remotePath = "/hbuh.sync";
			this.localFile = localFile;
			((HBApp)getApplication()).runningTasks.add(this);
			this.progressDialog=new ProgressDialog(activity);
			this.progressDialog.setMax(100);
			this.progressDialog.setMessage("Uploading " +remotePath);
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			this.progressDialog.setProgress(0);
			this.progressDialog.setButton(activity.getText(StringIds.progressDialogButton), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the flag is set. The progress listener closes the share on its next
					// callback, and the final return reports the cancel as failure.
					cancelled=true;
					errorMessage="Canceled";
				}
			});
			this.progressDialog.show();
		}

		private void showToast(String message) {
			Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
			toast.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				if (cancelled) {
					return false;
				}
				// An unusable SMB configuration fails before any file is opened.
				if (AppUtils.openSmbTarget(activity)==null) {
					errorMessage="Bad SMB path";
					return false;
				}
				
				// The second argument is false here and true in the download task; a null result
				// is handled below as a bad path.
				com.hierynomus.smbj.share.File smbShare=AppUtils.openSmbFile(SyncActivity.this,false);

                // The length is read again just before the transfer, in case the file changed
                // after the task was built.
                totalSize=localFile.length();
                if (cancelled) {
                	return false;
                }
                
                final FileInputStream inputStream=new FileInputStream(localFile);

                try {
                if (smbShare!=null) {
	                // The chunk provider reads the local stream piece by piece while the listener
	                // reports bytes written.
	                smbShare.write(new com.hierynomus.smbj.io.InputStreamByteChunkProvider(inputStream),
                    	new com.hierynomus.smbj.ProgressListener() {
							
							@Override
							public void onProgressChanged(long progress, long max) {
								publishProgress(progress);
								if (cancelled) {
									smbShare.close();
								}
							}
						});
                } else {
                	errorMessage="Bad SMB path";
                	return false;
                }
                } finally {
				// The share and the local stream are both closed whether the write finished or
				// threw.
				if (smbShare!=null) smbShare.close();
				inputStream.close();
                }
				// A cancel that didn't raise an exception still reports failure through this flag.
				return !cancelled;
			} catch (FileNotFoundException e) {
				errorMessage="Bad SMB path";
			} catch (MalformedURLException e) {
				e.printStackTrace();
				errorMessage="Bad SMB path";
			} catch (UnknownHostException e) {
				e.printStackTrace();
				errorMessage="Bad SMB path";
			} catch (SMBApiException e) {
				errorMessage="Bad SMB path";
				e.printStackTrace();
			} catch (IOException e) {
				errorMessage="read/write error";
				e.printStackTrace();
			}
			return false;
		}

        @Override
        protected void onPostExecute(Boolean result) {
        	try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// ignore.
			}
			((HBApp)getApplication()).runningTasks.remove(this);
			
			if (activity != null) {
                // On success, state 2 and the uploaded syncFile leave updateSyncState waiting for
                // the incoming copy.
                if (result) {
                	activity.syncFile=localFile;
                	activity.cacheSyncFilePath=activity.syncFile.getAbsolutePath();
                	activity.syncState=2;
                	activity.updateSyncState();
                	return;
                } else {
                	// Every failure, including a cancel, shows the message and drops back to state
                	// -1. No upload is retried.
                	showToast(errorMessage);
                	activity.syncState=-1;
                	activity.updateSyncState();
                }
			}
            if (localFile!=null) localFile.delete();
        }
        
        @Override
        protected void onProgressUpdate(Long... progress) {
        	if (progressDialog!=null) {
	            // The percentage is rounded as in the other tasks, against the length read in
	            // doInBackground.
	            int percent = (int) (100.0 * progress[0] / totalSize + 0.5);
	            progressDialog.setProgress(percent);
        	}
	    }
	}
	
	/** The content of a Drive file (its downloadUrl), or null; also the backup list's. */
	public static InputStream openDownloadStream(Drive driveService, com.google.api.services.drive.model.File file) {
	    // Only a non-empty download URL is fetched. A file with no stored content yields null
	    // without any request.
	    if (file.getDownloadUrl() != null && file.getDownloadUrl().length() > 0) {
	        try {
	            // The GET is built with the service's own request factory, so it goes out with the
	            // same setup as the service's other calls.
	            HttpResponse resp =
	                    driveService.getRequestFactory().buildGetRequest(new GenericUrl(file.getDownloadUrl()))
	                            .execute();
	            // The caller owns the returned stream and must close it; DriveDownloadTask does so
	            // in its finally block.
	            return resp.getContent();
	        } catch (IOException e) {
	            // An error occurred.
	            e.printStackTrace();
	            return null;
	        }
	    } else {
	        // The file doesn't have any content stored on Drive.
	        return null;
	    }
	}

	/**
	 * Starts Drive sync: it drops local leftovers and resets both retry counters. If a Drive
	 * service can be built, a background thread clears the remote copies and then moves to state
	 * 3; otherwise it asks for a Google account first.
	 */
	private void startDriveSync(View button) {
		if (syncFile!=null) syncFile.delete();
		if (syncOkFile!=null) syncOkFile.delete();
		cacheSyncFilePath=null;
		cacheSyncFileOkPath=null;
    	
		uploadRetries=downloadRetries=3;
		
		// A null service means no usable account is stored yet, which sends the user to the
		// account picker below.
		driveService = AppUtils.createDriveService(SyncActivity.this);

		if (driveService != null) {
            
	        // The dialog can't be cancelled, so the user waits until the remote files have been
	        // cleared.
	        final ProgressDialog progressDialog=new ProgressDialog(SyncActivity.this);
	        progressDialog.setMessage(SyncActivity.this.getText(StringIds.syncPreparingDrive));
	        progressDialog.setCancelable(false);
	        progressDialog.show();

			driveButton.setEnabled(false);
			// Locking the current orientation keeps a rotation from recreating the activity while
			// the thread's callbacks still refer to this instance.
			lockOrientation();
            
            (new Thread(new Runnable() {
				@Override
				public void run() {
					try {
                		// Both names are listed and removed before uploading, so a copy from an
                		// earlier round can't be taken as the new reply.
                		FileList list=(FileList) driveService.files().list().setQ("'root' in parents and (title='hbuh.sync' or title='hbuh.sync.ok')").execute();
						for (com.google.api.services.drive.model.File f : list.getItems()) {
                        	try {
								f=driveService.files().trash(f.getId()).execute();
							} catch (IOException e) {
								e.printStackTrace();
							}
                        	try {
								driveService.files().delete(f.getId()).execute();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} catch (UserRecoverableAuthIOException e) {
                        // An authorization prompt ends the thread early and leaves the button
                        // disabled. onActivityResult for request 19 then clicks the Drive button
                        // again.
                        startActivityForResult(e.getIntent(), 19);
                        progressDialog.dismiss();
                        return;
					} catch (IOException e) {
						e.printStackTrace();
					}
	                // The state change runs on the UI thread because updateSyncState touches views
	                // and starts an AsyncTask.
	                runOnUiThread(new Runnable(){
	                	@Override
	                	public void run() {
	                		try {
		                		progressDialog.dismiss();
		                		syncState=3;
		                    	updateSyncState();
		    					driveButton.setEnabled(true);
		                        unlockOrientation();
	                		} catch (Exception e) {
	                			// Ignore
	                		}
	                	}
	                });
            	}
            })).start();
            
			
		} else {
			// After a successful pick, onActivityResult for request 18 stores the account and
			// clicks the Drive button, which re-enters this method.
			chooseGoogleAccount(SyncActivity.this);
		}
	}

	/** Asks for the Google account Drive needs (the account picker, request 18); also the backup list's. */
	public static void chooseGoogleAccount(Activity activity) {
		try {
	        	// The picker starts only when both AppUtils checks return true; otherwise nothing
	        	// is launched from here.
	        	if (AppUtils.checkPlayServices(activity,true)) {
	            	if (AppUtils.requestAccountsPermission(activity)) {
	        			// The credential exists only to build the account-choosing intent; the
	        			// chosen name arrives later in onActivityResult.
	        			GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(activity,AppUtils.DRIVE_SCOPES);
	        			activity.startActivityForResult(
	        	            credential.newChooseAccountIntent(), 18);
	            	}
	        	}
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		    	// A device with no account picker activity gets a message instead of a crash.
		    	AlertDialog.Builder msg=new AlertDialog.Builder(activity).
		        setMessage(StringIds.accountPickerUnavailable).
		        setNeutralButton(StringIds.buttonOk,  null);
		    	msg.show().setOwnerActivity(activity);
		}
	}
	
	/**
	 * Starts Dropbox sync. It follows the same order as startDriveSync: clear local leftovers,
	 * reset the retry counters, delete both remote files on a thread, then enter state 1. Without
	 * a linked client it offers the settings screen instead.
	 */
	private void startDropboxSync(Button dropboxLogin, View button) {
		if (syncFile!=null) syncFile.delete();
		if (syncOkFile!=null) syncOkFile.delete();
		cacheSyncFilePath=null;
		cacheSyncFileOkPath=null;
    	
		uploadRetries=downloadRetries=3;
		
		// The client comes from onCreate or from handleSyncResult after the settings screen; null
		// means Dropbox isn't linked.
		if (dropboxClient!=null) {
            
	        final ProgressDialog progressDialog=new ProgressDialog(SyncActivity.this);
	        progressDialog.setMessage(SyncActivity.this.getText(StringIds.syncPreparingDropbox));
	        progressDialog.setCancelable(false);
	        progressDialog.show();

			// The button that was clicked is disabled until the thread's UI callback re-enables
			// it.
			dropboxLogin.setEnabled(false);
			lockOrientation();
            
            (new Thread(new Runnable() {
				@Override
				public void run() {
					try {
		                // A failed delete, including the case where no such file exists, is only
		                // logged, so the sync goes ahead.
		                dropboxClient.files().delete("/hbuh.sync");
					} catch (DbxException e) {
						e.printStackTrace();
					}
					try {
						dropboxClient.files().delete("/hbuh.sync.ok");
					} catch (DbxException e) {
						e.printStackTrace();
					}
	                // The switch to state 1 runs on the UI thread because updateSyncState starts
	                // the upload task.
	                runOnUiThread(new Runnable(){
	                	@Override
	                	public void run() {
	                		try {
		                		progressDialog.dismiss();
		                    	syncState=1;
		                    	updateSyncState();
		                    	dropboxLogin.setEnabled(true);
		                        unlockOrientation();
	                		} catch (Exception e) {
	                			// Ignore
	                		}
	                	}
	                });
            	}
            })).start();
            
			
		} else {
        	// Yes opens PrefsActivity with handler key 6. When it returns, handleSyncResult
        	// rebuilds the Dropbox client.
        	askDropboxLink(SyncActivity.this, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	startActivityWithCallback(PrefsActivity.class, 6, null, null, null);
                }
            });
		}
	}

	/** Says Dropbox is not linked and offers Settings (openSettings) to link it; also the backup list's. */
	public static void askDropboxLink(Activity activity, DialogInterface.OnClickListener openSettings) {
        // Choosing No just closes the dialog and leaves the activity in its current state.
        new AlertDialog.Builder(activity).setMessage(StringIds.dropboxNotConfigured)
            .setPositiveButton(StringIds.buttonYes, openSettings)
            .setNegativeButton(StringIds.buttonNo, null).show().setOwnerActivity(activity);
	}

	/**
	 * Starts SMB sync. It removes both files from the share on the calling thread and enters state
	 * 2 only if those calls succeed; an unconfigured share gets the settings offer instead.
	 */
	private void startSmbSync(View button) {
		if (syncFile!=null) syncFile.delete();
		if (syncOkFile!=null) syncOkFile.delete();
		cacheSyncFilePath=null;
		cacheSyncFileOkPath=null;
		
		// These SMB calls run on the UI thread. The permit-all thread policy that onCreate sets
		// keeps StrictMode from flagging them.
		AppUtils.SmbSyncTarget target=AppUtils.openSmbTarget(SyncActivity.this);
		
		if (target!=null) {
			try {
				// Each file is removed only if present, so a first run on an empty share goes
				// straight through.
				if (target.share.fileExists(target.syncFilePath)) {
					target.share.rm(target.syncFilePath);
				}
				if (target.share.fileExists(target.okFilePath)) {
					target.share.rm(target.okFilePath);
				}
	            // State 2 is reached only when both checks and deletes succeed. An SMBApiException
	            // leaves the idle panel up with just a log entry.
	            syncState=2;
	            updateSyncState();
			} catch (SMBApiException e) {
				e.printStackTrace();
			}
	    } else {
       		// Yes opens the settings screen through the same key 6 as Dropbox; handleSyncResult
       		// rebuilds only the Dropbox client on return.
       		new AlertDialog.Builder(SyncActivity.this).setMessage(StringIds.smbNotConfigured)
            .setPositiveButton(StringIds.buttonYes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	startActivityWithCallback(PrefsActivity.class, 6, null, null, null);
                }
            })
            .setNegativeButton(StringIds.buttonNo, null).show().setOwnerActivity(SyncActivity.this);
	    }
	}

	private void finishOnClick(DialogInterface dialog, int whichButton) {
        finish();
	}

	/**
	 * Cancels a sync: it deletes the local files, removes the remote copies for the current
	 * medium, and shows a message whose OK finishes the activity. The Back key and touches outside
	 * the window also land here.
	 */
	private void resetSync(View button) {
		if (syncFile!=null) syncFile.delete();
		if (syncOkFile!=null) syncOkFile.delete();
		// Local storage needs no remote cleanup; its files are the two just deleted.
		if (syncState==0) {
		} else if (syncState==1) {
			// Without a client there is nothing remote to reach, so only the local files are
			// removed.
			if (dropboxClient!=null) {
				try {
					dropboxClient.files().delete("/hbuh.sync");
				} catch (DbxException e) {
					e.printStackTrace();
				}
				try {
					dropboxClient.files().delete("/hbuh.sync.ok");
				} catch (DbxException e) {
					e.printStackTrace();
				}
			}
		} else if (syncState==2) {
			// The SMB cleanup runs on the UI thread before the message is shown, the same as in
			// startSmbSync.
			AppUtils.SmbSyncTarget target=AppUtils.openSmbTarget(SyncActivity.this);
			if (target!=null) {
				try {
					if (target.share.fileExists(target.syncFilePath)) {
						target.share.rm(target.syncFilePath);
					}
					if (target.share.fileExists(target.okFilePath)) {
						target.share.rm(target.okFilePath);
					}
				} catch (SMBApiException e) {
					e.printStackTrace();
				}
		    }
		} else if (syncState==3) {
			(new Thread(new Runnable(){
				@Override
				public void run() {
					try {
                		// The Drive cleanup runs on its own thread. The message below appears
                		// without waiting for it.
                		FileList list=(FileList) driveService.files().list().setQ("'root' in parents and (title='hbuh.sync' or title='hbuh.sync.ok')").execute();
						for (com.google.api.services.drive.model.File f : list.getItems()) {
                        	try {
								f=driveService.files().trash(f.getId()).execute();
							} catch (IOException e) {
								e.printStackTrace();
							}
                        	try {
								driveService.files().delete(f.getId()).execute();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
	            }
			})).start();
		}
        // OK calls finishOnClick, which closes the activity.
        new AlertDialog.Builder(SyncActivity.this).setMessage(StringIds.syncReset)
        .setNeutralButton(StringIds.buttonOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	finishOnClick(dialog, whichButton);
            }
        }).show().setOwnerActivity(SyncActivity.this);
	}

	/**
	 * Chooses local storage: it removes leftovers from both candidate folders, then enters state
	 * 0. updateSyncState decides which folder is used.
	 */
	private void useLocalStorage(View button) {
		syncFile=new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/hbuh.sync");
		syncOkFile=new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/hbuh.sync.ok");
		// The external storage root is cleaned first, even if the app-specific folder ends up
		// being used.
		syncFile.delete();
		syncOkFile.delete();

		// getExternalFilesDir returns null when shared storage isn't available; then only the root
		// copies are removed.
		if (getExternalFilesDir(null)!=null) {
			syncFile=new File(getExternalFilesDir(null).getAbsolutePath() + "/hbuh.sync");
			syncFile.delete();
			syncOkFile=  new File(getExternalFilesDir(null).getAbsolutePath() + "/hbuh.sync.ok");
			syncOkFile.delete();
		}

		// Entering state 0 exports the database right away, unless an hbuh.sync is already
		// waiting.
		syncState=0;
		updateSyncState();
	}

	/**
	 * Builds the intent, adding the action and data only when given. It starts the activity under
	 * a random non-negative request code mapped to resultHandlerKey, which onActivityResult looks
	 * up.
	 */
	private void startActivityWithCallback(Class<?> activityClass,
			Integer resultHandlerKey, String action, Uri uri, Intent intent) {
		if (intent==null) {
			intent=new Intent(this, activityClass);
		}
		if (action!=null) {
			intent.setAction(action);
		}
		if (uri!=null) {
			intent.setData(uri);
		}
		Random random = new Random();
		int code=random.nextInt();
		// Negative draws are flipped. For example, -12345 becomes request code 12345.
		if (code<0) code=-code;
		// The mapping is kept until onActivityResult handles an OK or canceled result.
		pendingResults.put(code,  resultHandlerKey);
		startActivityForResult(intent,code);
	}

	/**
	 * Brings the screen and the sync files in line with syncState. State -1 resets everything.
	 * State 0 writes the export into a writable local folder. States 1 to 3 either wait for an
	 * earlier upload or zip the database and start the matching upload task. onCreate, onResume,
	 * the start methods and the upload tasks all call it, so each branch must be safe to run
	 * again.
	 */
	private void updateSyncState() {
		
		// The screen stays on while any medium is active; onPause clears this again.
		if (syncState!=-1) {
			setKeepScreenOn(true);
		}

		if (syncState==-1) {
			idlePanel.setVisibility(View.VISIBLE);
			busyPanel.setVisibility(View.GONE);
			actionButton.setVisibility(View.GONE);
			// Leaving sync deletes both files and forgets their paths, so the next choice starts
			// clean.
			if (syncFile!=null) syncFile.delete();
			if (syncOkFile!=null) syncOkFile.delete();
			cacheSyncFilePath=null;
			cacheSyncFileOkPath=null;
			syncFile=null;
			syncOkFile=null;
		} else if (syncState==0) {
			idlePanel.setVisibility(View.GONE);
			busyPanel.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.VISIBLE);

			// A probe file tests whether the external storage root accepts new files.
			syncFile=new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/hbuh.sync.test");
			try {
				syncFile.createNewFile();
			} catch (IOException e) {
			}
			// The probe succeeds only if the file exists after creation and can be deleted. On
			// read-only storage createNewFile throws, exists() is false, and the app-specific
			// folder is tried next.
			if ((!syncFile.exists())||(!syncFile.delete())) {
				if (getExternalFilesDir(null)!=null) {
					syncFile=new File(getExternalFilesDir(null).getAbsolutePath() + "/hbuh.sync.test");
					try {
						syncFile.createNewFile();
					} catch (IOException e) {
					}
				}
				// If the app folder fails the same test too, the root directory "/" becomes the
				// last candidate.
				if ((!syncFile.exists())||(!syncFile.delete())) {
					// Only this path's parent folder is used from here on.
					syncFile=  new File("/hbuh.sync.test");
				}
			}
			syncFile.delete();
			// The real names are siblings of the probe in whichever folder passed, so both files
			// share one directory.
			syncFile=new File(syncFile.getParentFile().getAbsolutePath() + "/hbuh.sync");
			syncOkFile=  new File(syncFile.getParentFile().getAbsolutePath() + "/hbuh.sync.ok");

			statusText.setText(StringIds.syncStatusLocal);
			
			// An existing hbuh.sync is an earlier export still waiting for its reply, so it isn't
			// written again.
			if (syncFile.exists()) {
			} else if (!syncFile.getParentFile().canWrite()) {
				// An unwritable folder returns to the idle state and explains why. The method
				// returns because the recursive call has already reset the screen.
				syncState=-1;
				updateSyncState();
		    	AlertDialog.Builder msg=new AlertDialog.Builder(SyncActivity.this).
		        setMessage(StringIds.syncFolderNotWritable).
		        setNeutralButton(StringIds.buttonOk,  null);
		    	msg.show().setOwnerActivity(SyncActivity.this);
		    	return;
			} else {
			    // The provider is opened only to learn the database path and is disconnected
			    // before the file is zipped.
			    HomeBuhProvider db=new HomeBuhProvider();
			    db.connect(getApplicationContext());
				String path=db.getDatabasePath();
				db.disconnect();
			    Log.w("HomeBuh", "Begin sync database "+path);
			    try {
					File dbFile=new File(path);
					// AppUtils.compressToZip writes the database file into syncFile with the sync
					// password.
					AppUtils.compressToZip(dbFile, syncFile, "<sync-file-password>");
					// The written file is reported through the backup helper when the platform has
					// it; otherwise a media-mounted broadcast for the folder is sent.
					if (backupAgentAvailable) {
						BackupHelper.notifyFileChanged(this, syncFile.getAbsolutePath());
					} else {
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + syncFile.getParentFile().getAbsolutePath())));
					}
				} catch (Exception e) {
					e.printStackTrace();
					syncState=-1;
					updateSyncState();
					return;
				}
			}
			// If the other device's reply is already present, the restore runs immediately.
			if (syncOkFile.exists()) {
				restoreFromCache();
			}
		} else if (syncState==3) {
			// Sync to Drive
			idlePanel.setVisibility(View.GONE);
			busyPanel.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.VISIBLE);
			statusText.setText(StringIds.syncStatusDrive);
			// The paths saved across recreation rebuild the file objects before the checks below.
			if (cacheSyncFilePath!=null) syncFile=new File(cacheSyncFilePath);
			if (cacheSyncFileOkPath!=null) syncOkFile=new File(cacheSyncFileOkPath);
			// An upload of this kind that is still in runningTasks means the export is in flight.
			// onResume calls this method right after onCreate, and this check makes the second
			// call wait instead of starting a second upload.
			Boolean opened=false;
			for (AsyncTask task : ((HBApp)getApplication()).runningTasks) {
				if (task instanceof DriveUploadTask) opened=true;
			};
			// A syncFile that still exists means the upload already finished. The only thing left
			// is to restore if the reply has arrived.
			if ((syncFile!=null)&&(syncFile.exists())) {
				if (syncOkFile!=null&&(syncOkFile.exists())) {
					restoreFromCache();
				}
				return;
			}

			// An upload in flight hasn't set syncFile yet, so this is the point where the method
			// waits for it.
			if (opened) return;
			// A fresh export begins: any stale reply and both cached paths are dropped first.
			if (syncOkFile!=null) syncOkFile.delete();
			syncOkFile=null;
			cacheSyncFilePath=cacheSyncFileOkPath=null;
			syncFile=null;

			// The export is written under a random name in the cache directory. The upload task
			// deletes it on failure, or keeps it as syncFile on success.
			File uploadFile=new File(getCacheDir().getAbsolutePath()+"/"+UUID.randomUUID().toString());
		    HomeBuhProvider db=new HomeBuhProvider();
		    db.connect(getApplicationContext());
			String path=db.getDatabasePath();
			db.disconnect();
		    Log.w("HomeBuh", "Begin sync database "+path);
		    try {
				File dbFile=new File(path);
				AppUtils.compressToZip(dbFile, uploadFile, "<sync-file-password>");
			} catch (Exception e) {
				e.printStackTrace();
				syncState=-1;
				updateSyncState();
				return;
			}
			// Drive reads activity.driveService when the task is built; startDriveSync or
			// onActivityResult has set it.
			new DriveUploadTask(SyncActivity.this, uploadFile).execute();
		} else if (syncState==1) {
			// Sync to Dropbox
			idlePanel.setVisibility(View.GONE);
			busyPanel.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.VISIBLE);
			statusText.setText(StringIds.syncStatusDropbox);
			// The Dropbox branch takes the same steps as the Drive branch, checking for a running
			// DropboxUploadTask.
			if (cacheSyncFilePath!=null) syncFile=new File(cacheSyncFilePath);
			if (cacheSyncFileOkPath!=null) syncOkFile=new File(cacheSyncFileOkPath);
			Boolean opened=false;
			for (AsyncTask task : ((HBApp)getApplication()).runningTasks) {
				if (task instanceof DropboxUploadTask) opened=true;
			};
			// An earlier finished upload is detected by its surviving syncFile, exactly as for
			// Drive.
			if ((syncFile!=null)&&(syncFile.exists())) {
				if (syncOkFile!=null&&(syncOkFile.exists())) {
					restoreFromCache();
				}
				return;
			}

			if (opened) return;
			if (syncOkFile!=null) syncOkFile.delete();
			syncOkFile=null;
			cacheSyncFilePath=cacheSyncFileOkPath=null;
			syncFile=null;

			File uploadFile=new File(getCacheDir().getAbsolutePath()+"/"+UUID.randomUUID().toString());
		    HomeBuhProvider db=new HomeBuhProvider();
		    db.connect(getApplicationContext());
			String path=db.getDatabasePath();
			db.disconnect();
		    Log.w("HomeBuh", "Begin sync database "+path);
		    try {
				File dbFile=new File(path);
				AppUtils.compressToZip(dbFile, uploadFile, "<sync-file-password>");
			} catch (Exception e) {
				e.printStackTrace();
				syncState=-1;
				updateSyncState();
				return;
			}
			// The client is passed in explicitly and reused by the task's retries.
			new DropboxUploadTask(SyncActivity.this, dropboxClient, uploadFile).execute();
		} else if (syncState==2) {
			// Sync to SMB
			idlePanel.setVisibility(View.GONE);
			busyPanel.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.VISIBLE);
			statusText.setText(StringIds.syncStatusSmb);
			// The SMB branch takes the same steps again, checking for a running SmbUploadTask.
			if (cacheSyncFilePath!=null) syncFile=new File(cacheSyncFilePath);
			if (cacheSyncFileOkPath!=null) syncOkFile=new File(cacheSyncFileOkPath);
			
			Boolean opened=false;
			for (AsyncTask task : ((HBApp)getApplication()).runningTasks) {
				if (task instanceof SmbUploadTask) opened=true;
			};
			// A surviving syncFile means the SMB upload already finished; only the restore check
			// remains.
			if ((syncFile!=null)&&(syncFile.exists())) {
				if (syncOkFile!=null&&(syncOkFile.exists())) {
					restoreFromCache();
				}
				return;
			}
			
			if (opened) return;
			if (syncOkFile!=null) syncOkFile.delete();
			syncOkFile=null;
			cacheSyncFilePath=cacheSyncFileOkPath=null;
			syncFile=null;

			File uploadFile=new File(getCacheDir().getAbsolutePath()+"/"+UUID.randomUUID().toString());
		    HomeBuhProvider db=new HomeBuhProvider();
		    db.connect(getApplicationContext());
			String path=db.getDatabasePath();
			db.disconnect();
		    Log.w("HomeBuh", "Begin sync database "+path);
		    try {
				File dbFile=new File(path);
				AppUtils.compressToZip(dbFile, uploadFile, "<sync-file-password>");
			} catch (Exception e) {
				e.printStackTrace();
				syncState=-1;
				updateSyncState();
				return;
			}
			// The task opens the share itself, on its background thread.
			new SmbUploadTask(SyncActivity.this, uploadFile).execute();
		}
	}

	/**
	 * Sets or drops the window's keep-screen-on flag by editing a copy of the window attributes
	 * and applying it back.
	 */
	@SuppressWarnings("deprecation")
	private void setKeepScreenOn(Boolean keepScreenOn) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		if (keepScreenOn) {
			params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		} else {
			// XOR flips the flag, so false clears it only when it is currently set. onPause makes
			// the false call only after onResume has set it while a medium is active.
			params.flags ^= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		}
		getWindow().setAttributes(params);
	}

	/**
	 * Returning from the settings screen with Back gives RESULT_CANCELED, so key 6 is handled the
	 * same way for a canceled result as for an OK one.
	 */
	public void handleCanceledResult(Intent data, Integer resultHandlerKey) {
		if (resultHandlerKey == 6) {
			handleSyncResult(data, 6);
		}
	}

	/**
	 * Key 6 marks a return from the settings screen. The Dropbox client is rebuilt because the
	 * link may have changed there.
	 */
	public void handleSyncResult(Intent data, Integer resultHandlerKey) {
		if (resultHandlerKey == 6) {
			dropboxClient = AppUtils.createDropboxClient(SyncActivity.this);
			// The criticalChanges extra sets the app's premiumFlagAny and finishes this activity.
			if (data!=null && data.getBooleanExtra("criticalChanges", false)) {
				((HBApp)getApplication()).premiumFlagAny=true;
				finish();
			}
			// If Dropbox was the active medium and is no longer linked, the activity drops back to
			// idle.
			if ((syncState==1)&&(dropboxClient==null)) {
				syncState=-1;
				updateSyncState();
			}
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleContextWrapper.wrapWithLocale(newBase));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);

		if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY()))  {
		     onBackPressed();
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The current orientation is fixed while work is running: portrait stays portrait, and any
	 * other value locks to landscape. unlockOrientation releases it.
	 */
	public void lockOrientation() {
		int orientation=this.getResources().getConfiguration().orientation;
		if (orientation==Configuration.ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	public void unlockOrientation() {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * Replaces the live database with the received copy. The copy is extracted next to the
	 * database as "temp", the current file is deleted and temp is renamed in its place. Afterwards
	 * it cleans up, reopens the provider and shows a final message. Without an existing syncOkFile
	 * or a syncFile it does nothing.
	 */
	void restoreFromCache() {
		if ((syncOkFile==null)||(!syncOkFile.exists())) return;
		if (syncFile==null) return;
	    HomeBuhProvider db=new HomeBuhProvider();
	    db.connect(getApplicationContext());
	    // The current user list is read before the swap, so it can be compared with the restored
	    // database later.
	    Bundle oldUsers=BackupFragment.readUsers(db);
		String path=db.getDatabasePath();
		db.disconnect();
		if (path!=null) {
			File currentDb=new File(path);
			// The temporary file sits in the same folder as the database, so the rename stays
			// within one directory.
			File newDb= new File(currentDb.getParent() + "/temp");
			
			File refFile=null;

			try {
				// A temp file left from an earlier attempt is removed before extracting.
				newDb.delete();
				// refFile records the temp file so it can be deleted below, whether extraction
				// succeeds or not.
				if (AppUtils.extractEncryptedZip(syncOkFile, refFile=newDb,
							"<sync-file-password>")) {
					// If the current database can't be deleted, nothing else changes and the temp
					// file is removed below.
					if (currentDb.delete()) {
						if (newDb.renameTo(currentDb)) {
							syncOkFile.delete();
							syncFile.delete();
							Log.i("HomeBuh", "restored from " + syncOkFile.getAbsolutePath() + " to " + path);
							// Once the rename succeeds, both sync files are deleted and the
							// provider is reopened on the new file.
							HomeBuhProvider.reopenDatabase(SyncActivity.this);
							
                    		((HBApp)getApplication()).clearUserPrefs();
                    		
        					// The backup helper or the media broadcast is given the folder that
        					// held the received file.
        					if (!backupAgentAvailable) {
        						sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + syncOkFile.getParentFile().getAbsolutePath())));
        					} else {
        			        	BackupHelper.notifyFileChanged(SyncActivity.this, syncOkFile.getParentFile().getAbsolutePath());
        					}
        					// The app is marked as having a changed database before the users are
        					// compared.
        					HBApp app=((HBApp)getApplication());
        					app.setDbIsChanged(true);
        				    HomeBuhProvider db2=new HomeBuhProvider();
        				    db2.connect(getApplicationContext());
							if (BackupFragment.usersChanged(oldUsers,SyncActivity.this,db2)) {
								d.c.a.a.a.n.e_2.c().b().d();
								// When the restored users differ from the saved list, the
								// pinEnableAsk preference is removed.
								PreferenceManager.getDefaultSharedPreferences(SyncActivity.this)
									.edit().remove("pinEnableAsk").commit();
							}
							db2.disconnect();
							
							// skipNextTrial is set after every successful restore.
							PreferenceManager.getDefaultSharedPreferences(SyncActivity.this)
    						.edit().putBoolean("skipNextTrial",true).commit();
        					
    		            	// The message can't be cancelled, so the only way on is OK, which runs
    		            	// exitAfterRestore.
    		            	new AlertDialog.Builder(SyncActivity.this).setMessage(StringIds.syncRestored).setCancelable(false)
    		                .setNeutralButton(StringIds.buttonOk, new DialogInterface.OnClickListener() {
    		                    public void onClick(DialogInterface dialog, int whichButton) {
    		                    	exitAfterRestore(app, dialog, whichButton);
    		                    }
    		                }).show().setOwnerActivity(SyncActivity.this);
							
							
							
						}
					}
				}
				// After a successful rename the temp path no longer exists and this delete does
				// nothing; after a failure it removes the extracted file.
				if (refFile!=null) {
					refFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * Request 18 is the account picker and request 19 is the Drive authorization prompt. Any other
	 * code is looked up in pendingResults and passed on with its handler key.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 18) {
			// The stored account is cleared first, so a canceled or empty pick leaves no account
			// stored.
			PreferenceManager.getDefaultSharedPreferences(this).edit()
			.remove("google drive account").commit();
			if (resultCode==Activity.RESULT_OK && data!=null && data.getExtras()!=null) {
				String accountName =data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				if (accountName!=null) {
		        	PreferenceManager.getDefaultSharedPreferences(SyncActivity.this).edit().putString("google drive account" , accountName).commit();
			        driveService = AppUtils.createDriveService(SyncActivity.this);
			        // callOnClick runs only the listener on API 15 and up. Older devices use
			        // performClick, which also plays the click sound. Either way startDriveSync
			        // runs again with the new service.
			        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						driveButton.callOnClick();
			        } else {
			        	driveButton.performClick();
			        }
				}
			}
			return;
		} else if (requestCode == 19) {
			// A granted prompt rebuilds the service and restarts Drive sync; a refusal reopens the
			// account picker.
			if (resultCode==Activity.RESULT_OK) {
		        driveService = AppUtils.createDriveService(SyncActivity.this);
		        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					driveButton.callOnClick();
		        } else {
		        	driveButton.performClick();
		        }
			} else {
    			// This starts request 18 directly, so the account is chosen again without the
    			// checks in chooseGoogleAccount.
    			GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(SyncActivity.this,AppUtils.DRIVE_SCOPES);
    			startActivityForResult(
    	            credential.newChooseAccountIntent(), 18);
			}
			return;
		}
		try {
			// An entry is removed only after its result has been handled; other result codes leave
			// it in place and are logged.
			Integer resultHandlerKey = pendingResults.get(requestCode);
			if (resultCode == Activity.RESULT_OK) {
			    handleSyncResult(data, resultHandlerKey);
				pendingResults.remove(requestCode);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Handle cancelled requests
				handleCanceledResult(data, resultHandlerKey);
				pendingResults.remove(requestCode);
			} else {
				Log.e("HomeBuh", "Couldn't find callback handler for correlationId");
			}
		} catch (Exception e) {
			Log.e("HomeBuh", "Problem processing result from sub-activity", e);
			// Can't do anything so this will pass with pendingResults not being cleared
		}
	}
	/**
	 * Back doesn't close the activity directly. It clicks the d21 button, which runs resetSync,
	 * and that finishes the activity after its message.
	 */
	@Override
	public void onBackPressed() {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			// callOnClick needs API 15, so older versions fall back to performClick.
			findViewById(R.id.d21).callOnClick();
        } else {
        	findViewById(R.id.d21).performClick();
        }
	}

	/**
	 * Sets up the activity: it applies the theme, builds the Dropbox and Drive clients, and leaves
	 * at once for premium subscribers. It then restores state, wires the buttons and brings the
	 * screen in line with syncState.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
    	// The theme has to be set before super.onCreate for it to apply to this activity's window.
    	setTheme(((HBApp)getApplication()).getThemeStyle());

		super.onCreate(savedInstanceState);	
		((HBApp)getApplicationContext()).reportScreenEvent(this.getClass().getSimpleName());

        // The permit-all policy lets this thread do network and disk work, such as the SMB and
        // Dropbox calls made from click handlers and onPostExecute.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The clients are built before the saved state is read, so the checks below can reject a
        // medium that no longer has one.
        dropboxClient = AppUtils.createDropboxClient(SyncActivity.this);
		driveService = AppUtils.createDriveService(SyncActivity.this);
		
    	// Premium subscribers leave immediately, with no transition animation.
    	if (((HBApp)getApplication()).premiumSubscription) {
            overridePendingTransition(0, 0);
            finish();
            return;
    	}
		
		setTitle(StringIds.syncTitle);
    	// A saved state means recreation. The medium and the cached file paths are brought back so
    	// the remote branches of updateSyncState can find earlier uploads.
    	if(savedInstanceState!=null) {
    		syncState=savedInstanceState.getInt("syncUsing");
			// A saved Dropbox or Drive state with no client returns to idle instead of trying to
			// upload.
			if ((syncState==1)&&(dropboxClient==null)) {
				syncState=-1;
			}
			if ((syncState==3)&&(driveService==null)) {
				syncState=-1;
			}
    		cacheSyncFilePath=savedInstanceState.getString("cacheSyncFile");
    		cacheSyncFileOkPath=savedInstanceState.getString("cacheSyncFileOk");
    		// The map was saved with putSerializable in onSaveInstanceState; a missing entry keeps
    		// the empty map created with the field.
    		HashMap<Integer, Integer> sp=(HashMap<Integer, Integer>)savedInstanceState.getSerializable("resultcallback");
    		if (sp!=null) {
    			pendingResults=sp;
    		}
    	}

		// The panels and buttons below come from this layout, so it has to be set before any of
		// them is looked up.
		setContentView(R.layout.view_sync_drive);
		idlePanel=findViewById(R.id.d29);
		busyPanel=findViewById(R.id.d5);
		statusText=findViewById(R.id.d30);
		actionButton=findViewById(R.id.d33);
        actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View button) {
                onRetryClicked(button);
            }
        });
        
        ((Button)findViewById(R.id.d35)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View button) {
                useLocalStorage(button);
            }
        });

		// The Dropbox button is passed to startDropboxSync so it can be disabled while the remote
		// files are removed.
		final Button dropboxLogin=findViewById(R.id.d34);
        dropboxLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View button) {
                startDropboxSync(dropboxLogin,button);
            }
        });
        
        driveButton=findViewById(R.id.d6);
        driveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View button) {
                startDriveSync(button);
            }
        });
        
        ((Button)findViewById(R.id.d36)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View button) {
                startSmbSync(button);
            }
        });
        
        ((Button)findViewById(R.id.d21)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View button) {
                resetSync(button);
            }
        });
        
        // On a fresh start state -1 shows the idle panel. After recreation this resumes the saved
        // medium, and onResume calls it once more.
        updateSyncState();
	}

	/**
	 * The action button restores a reply that is already present. Otherwise it starts the download
	 * task for the current medium, unless one of that kind is already running.
	 */
	private void onRetryClicked(View button) {
		// restore the received copy if it is there, otherwise download it
		((HBApp)getApplication()).userSwitching=true;
		
		// A reply already on hand, such as a local hbuh.sync.ok or an earlier download, is
		// restored without going to the network.
		if ( (syncOkFile!=null) && (syncOkFile.exists()) ) {
			restoreFromCache();
			return;
		}
		
		// In local mode the reply can only appear in the folder, so its absence just gets a
		// message.
		if (syncState==0) {
	        new AlertDialog.Builder(SyncActivity.this).setMessage(StringIds.syncLocalCopyMissing)
	        .setNeutralButton(StringIds.buttonOk,  null).show().setOwnerActivity(SyncActivity.this);
		} else if (syncState==1) {
			// The button stays disabled until the download task's onPostExecute enables it again.
			actionButton.setEnabled(false);
			lockOrientation();
			
			Boolean opened=false;
			for (AsyncTask task : ((HBApp)getApplication()).runningTasks) {
				if (task instanceof DropboxDownloadTask) opened=true;
			};
			// A download of this kind already in runningTasks is left to finish instead of
			// starting a second one.
			if (opened) return;

			// Without a client no task starts here.
			if (dropboxClient!=null) {
				new DropboxDownloadTask(SyncActivity.this, dropboxClient).execute();
			}
		} else if (syncState==3) {
			actionButton.setEnabled(false);
			lockOrientation();
			
			Boolean opened=false;
			for (AsyncTask task : ((HBApp)getApplication()).runningTasks) {
				if (task instanceof DriveDownloadTask) opened=true;
			};
			if (opened) return;

			new DriveDownloadTask(SyncActivity.this).execute();
		} else if (syncState==2) {
			actionButton.setEnabled(false);
			lockOrientation();
			
			Boolean opened=false;
			for (AsyncTask task : ((HBApp)getApplication()).runningTasks) {
				if (task instanceof SmbDownloadTask) opened=true;
			};
			if (opened) return;
			
			new SmbDownloadTask(SyncActivity.this).execute();
		}
	}

	/**
	 * Saves battery by dropping keep-screen-on. It detaches every running task from this instance,
	 * so a task finishing while paused skips its UI work and deletes its file.
	 */
	@Override
	protected void onPause() {
		if (syncState!=-1) {
			setKeepScreenOn(false);
		}

		super.onPause();

		// The tasks stay alive in the application's runningTasks list across the pause.
		for (AsyncTask task : ((HBApp)getApplication()).runningTasks) {
			if (task instanceof DropboxUploadTask) ((DropboxUploadTask) task).activity=null;
			if (task instanceof DropboxDownloadTask) ((DropboxDownloadTask) task).activity=null;
			if (task instanceof SmbUploadTask) ((SmbUploadTask) task).activity=null;
			if (task instanceof SmbDownloadTask) ((SmbDownloadTask) task).activity=null;
			if (task instanceof DriveUploadTask) ((DriveUploadTask) task).activity=null;
			if (task instanceof DriveDownloadTask) ((DriveDownloadTask) task).activity=null;
		};
		
	}

	/**
	 * Puts the screen flag back. It reattaches running tasks to whichever instance is now showing,
	 * then re-runs updateSyncState to pick up changes made while away.
	 */
	@Override
	public void onResume() {
		if (syncState!=-1) {
			setKeepScreenOn(true);
		}
		super.onResume();
		
		// Reattaching lets a task started by an earlier instance report to the new one after
		// recreation.
		for (AsyncTask task : ((HBApp)getApplication()).runningTasks) {
			if (task instanceof DropboxUploadTask) ((DropboxUploadTask) task).activity=this;
			if (task instanceof DropboxDownloadTask) ((DropboxDownloadTask) task).activity=this;
			if (task instanceof SmbUploadTask) ((SmbUploadTask) task).activity=this;
			if (task instanceof SmbDownloadTask) ((SmbDownloadTask) task).activity=this;
			if (task instanceof DriveUploadTask) ((DriveUploadTask) task).activity=this;
			if (task instanceof DriveDownloadTask) ((DriveDownloadTask) task).activity=this;
		};

		// An upload that finished while the activity was detached left syncFile unset, so this
		// call exports and uploads again.
		updateSyncState();
	}

	/**
	 * Stores exactly the keys that onCreate reads back: the medium, both cached paths and the
	 * request-code map.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("syncUsing",syncState);
		outState.putString("cacheSyncFile", cacheSyncFilePath);
		outState.putString("cacheSyncFileOk", cacheSyncFileOkPath);
		outState.putSerializable("resultcallback", pendingResults);
		
		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs from the OK button after a restore. It sets the app's premiumFlagAny and closes the
	 * activity; the dialog arguments aren't used.
	 */
	private void exitAfterRestore(HBApp app, DialogInterface dialog, int whichButton) {
		app.premiumFlagAny=true;
		finish();
	}
}
