/*
 * Edits the current project's name, hourly rate and currency. Each field shows an inline error
 * while it is empty, and the save action stores the values only when no field shows one; up leaves
 * without saving.
 */
package dorlelia.timetracker;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

public class ProjectSettingsActivity extends AbstractProjectActivity {
  private EditText projectName;
  private EditText hourlyRate;
  private EditText currency;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.project_settings_activity);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    setTitle(getProject().name + " " + getString(R.string.settings));

    projectName = (EditText) findViewById(R.id.project_name);
    hourlyRate = (EditText) findViewById(R.id.hourly_rate);
    currency = (EditText) findViewById(R.id.project_currency);

    // Attached before the fields are filled, so a stored empty value is marked at once.
    projectName.addTextChangedListener(new CannotBeEmptyValidator(projectName, getString(R.string.project_name)));
    hourlyRate.addTextChangedListener(new CannotBeEmptyValidator(hourlyRate, getString(R.string.hourly_rate)));
    currency.addTextChangedListener(new CannotBeEmptyValidator(currency, getString(R.string.currency)));

    projectName.setText(getProject().name);
    hourlyRate.setText(String.valueOf(getProject().hourlyRate));
    currency.setText(getProject().currency);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_edit_entry, menu);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    int id = item.getItemId();

    if (id == R.id.action_save) {
      save();
    } else if (id == android.R.id.home) {
      finish();
    } else {
      result = super.onOptionsItemSelected(item);
    }

    return result;
  }

  private void save() {
    if (projectName.getError() != null || hourlyRate.getError() != null || currency.getError() != null) {
      return;
    }

    Project project = getProject();
    project.name = projectName.getText().toString();
    project.hourlyRate = Float.valueOf(hourlyRate.getText().toString());
    project.currency = currency.getText().toString();
    project.save();
    finish();
  }
}
