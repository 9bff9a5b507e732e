/*
 * Single-method callback that receives a MidasRowViewModel through onChange.
 */
package de.britevex.migraene_app.utilities;

import de.britevex.migraene_app.model.ViewModel.MidasRowViewModel;

public interface SkMidasOnChangeListener {
    void onChange(MidasRowViewModel midasRowViewModel);
}
