/*
 * Main screen: a side drawer lists every stored project plus a create-project entry, and the
 * content frame shows a ProjectFragment for the current project. Startup takes that project from
 * the "projectId" extra, then from the one saved in preferences, then the first stored one; with
 * no projects it only opens the new-project dialog. Picking a project in the drawer or creating
 * one runs setCurrentProject, which updates the drawer selection, the title, the fragment and the
 * remembered id. Toolbar menu actions open the entries, settings or invoices screen for the
 * current project.
 */
package dorlelia.timetracker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.HashMap;

public class NavigationDrawer extends AppCompatActivity {
  private Drawer drawer;
  private NewProjectDialog newProjectDialog;
  private HashMap<Long, PrimaryDrawerItem> projectItemMap = new HashMap<>();
  private Project currentProject;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.navigation_drawer_activity);
    newProjectDialog = createNewProjectDialog();

    initToolbar();

    renderSections();

    if (Project.count(Project.class) > 0) {
      setCurrentProject();
      setFragment(new ProjectFragment());
    } else {
      // If no project exists, open the dialog to create the first one
      newProjectDialog.show();
    }
  }

  public void setCurrentProject() {
    Project project;

    // An explicit projectId extra takes precedence over the remembered project.
    if (getIntent().hasExtra("projectId")) {
      long projectId = getIntent().getLongExtra("projectId", -1);
      project = Project.findById(Project.class, projectId);
    } else {
      project = getLastSelectedProject();
      if (project == null) {
        // Reached only after Project.count was above zero, so the list has at least one element;
        // getLastSelectedProject gives null when no saved id matches a stored project.
        project = Project.listAll(Project.class).get(0);
      }
    }
    setCurrentProject(project);
  }

  private void initToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    drawer = new DrawerBuilder().withActivity(this).withToolbar(toolbar).build();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.navigation_drawer_activity, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    int id = item.getItemId();

    if (id == R.id.action_entries) {
      Intent intent = new Intent(this, EntriesActivity.class);
      // Each action needs a current project; getCurrentProject returns null until one has been
      // set.
      intent.putExtra("projectId", getCurrentProject().getId());
      startActivity(intent);

    } else if (id == R.id.action_settings) {
      Intent intent = new Intent(this, ProjectSettingsActivity.class);
      intent.putExtra("projectId", getCurrentProject().getId());
      startActivity(intent);

    } else if (id == R.id.action_invoices) {
      Intent intent = new Intent(this, InvoicesActivity.class);
      intent.putExtra("projectId", getCurrentProject().getId());
      startActivity(intent);

    } else {
      result = super.onOptionsItemSelected(item);
    }

    return result;
  }

  public void renderSections() {
    // The drawer and the id-to-item map are rebuilt together, so setCurrentProject can find the
    // drawer item for any project id.
    drawer.removeAllItems();
    projectItemMap.clear();

    drawer.addItem(new SectionDrawerItem().withName(R.string.projects).withDivider(false));

    for (final Project project : Project.listAll(Project.class)) {
      final PrimaryDrawerItem item = new PrimaryDrawerItem()
          .withName(project.name)
          .withIcon(R.drawable.ic_label_outline_grey_24dp)
          .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem) {
              // Returning false leaves further handling of the click to the drawer library.
              setCurrentProject(project);
              return false;
            }
          });
      drawer.addItem(item);
      projectItemMap.put(project.getId(), item);
    }

    SecondaryDrawerItem createProject = new SecondaryDrawerItem()
        .withName(R.string.create_project)
        .withIcon(R.drawable.ic_add_grey_24dp)
        .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
          @Override public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem) {
            // Built anew so the current project is the one to fall back on when cancelled.
            newProjectDialog = createNewProjectDialog();
            newProjectDialog.show();
            return false;
          }
        });

    drawer.addItem(createProject);
  }

  private NewProjectDialog createNewProjectDialog() {
    // Called from onCreate before currentProject is assigned, so previousProject is null there and
    // that dialog gets no cancel button; the create-project item builds one with the current project.
    final Project previousProject = getCurrentProject();

    NewProjectDialog dialog = new NewProjectDialog(
        this,
        new MaterialDialog.SingleButtonCallback() {
          @Override public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
            // Saved first, then the drawer is rebuilt, so the new project's item is in
            // projectItemMap when setCurrentProject selects it.
            final Project project = addProject();
            renderSections();
            setCurrentProject(project);
          }
        },
        new MaterialDialog.SingleButtonCallback() {
          @Override public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
            if (previousProject != null) {
              setCurrentProject(previousProject);
            } else {
              createNewProjectDialog();
            }
          }
        },
        previousProject != null
    );

    return dialog;
  }

  private Project addProject() {
    String projectName = newProjectDialog.getProjectName().toString();
    // getHourlyRate parses the captured text with Float.valueOf, so an empty or non-numeric rate
    // throws NumberFormatException here.
    float hourlyRate = newProjectDialog.getHourlyRate();
    String currency = newProjectDialog.getCurrency().toString();

    Project project = new Project(projectName, hourlyRate, currency);
    project.save();
    return project;
  }

  public Project getCurrentProject() {
    return currentProject;
  }

  private void setFragment(Fragment fragment) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.replace(R.id.frame_container, fragment);
    fragmentTransaction.commit();
  }

  private void setCurrentProject(final Project project) {
    currentProject = project;
    // Only selects when the project has a drawer item; the fragment and title change either way.
    if (projectItemMap.containsKey(project.getId())) {
      drawer.setSelection(projectItemMap.get(project.getId()));
    }
    // A new ProjectFragment instance replaces whatever the frame held.
    setFragment(new ProjectFragment());
    setTitle(project.name);
    ((ProjectActionListFragment) getFragmentManager().findFragmentById(R.id.project_action_list)).showCurrentProject();

    // remember the last selected project
    new Thread(new Runnable() {
      @Override public void run() {
        // Stored in this activity's private preferences under "lastProjectId", which
        // getLastSelectedProject reads at the next start without a projectId extra.
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        editor.putLong("lastProjectId", project.getId());
        editor.commit();
      }
    }).run();
  }

  private Project getLastSelectedProject() {
    // Gives -1 when nothing was saved yet; the null result for an unknown id makes
    // setCurrentProject fall back to the first project.
    long projectId = getPreferences(MODE_PRIVATE).getLong("lastProjectId", -1);
    return Project.findById(Project.class, projectId);
  }
}
