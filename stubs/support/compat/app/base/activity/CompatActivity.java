// Stand-in for support.compat.app.base.activity.CompatActivity, the base class of the app's UserEditor from a
// library that no registry serves: a plain AppCompatActivity.
package support.compat.app.base.activity;

import androidx.appcompat.app.AppCompatActivity;

public class CompatActivity extends AppCompatActivity {
}
