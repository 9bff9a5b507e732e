/*
 * Callback that is handed the medication row view model to be deleted.
 */
package de.britevex.migraene_app.utilities;

import de.britevex.migraene_app.model.ViewModel.MedicationStringRowViewModel;

public interface MedicationDeleteListener {
    void onDelete(MedicationStringRowViewModel medication);
}
