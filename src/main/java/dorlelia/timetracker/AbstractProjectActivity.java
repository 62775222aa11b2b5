/*
 * Base screen for activities tied to one project. It loads that project once from the "projectId"
 * intent extra and caches it, and it passes the same id on to any activity it starts.
 */
package dorlelia.timetracker;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

public abstract class AbstractProjectActivity extends AppCompatActivity {
    private Project project;
    public Project getProject() {
        if (project == null) {
            long projectId = getIntent().getLongExtra("projectId", -1);
            // The lookup runs only on the first call; later calls return the cached project. A
            // missing extra gives id -1.
            project = Project.findById(Project.class, projectId);
        }
        return project;
    }

    public void startActivityWithProject(Intent intent) {
        intent.putExtra("projectId", getProject().getId());
        startActivity(intent);
    }
}
