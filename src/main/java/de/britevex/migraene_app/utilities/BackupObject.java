package de.britevex.migraene_app.utilities;

import de.britevex.migraene_app.model.Attack;
import de.britevex.migraene_app.model.Hit6Score;
import de.britevex.migraene_app.model.Medication;
import de.britevex.migraene_app.model.MidasScore;
import de.britevex.migraene_app.model.PgicScore;
import de.britevex.migraene_app.model.RelaxationEvent;
import de.britevex.migraene_app.model.SpecialEventCounter;
import de.britevex.migraene_app.model.WhodasScore;

import java.util.List;

/**
 * The content of a backup as BackupManager writes and reads it with Gson. The field names are the
 * keys of the backup's JSON, so renaming one breaks reading older backups. A list missing from an
 * older backup stays null.
 */
public class BackupObject {
    public List<Attack> attacks;
    public List<Medication> medications;
    public List<RelaxationEvent> relaxations;
    public List<MidasScore> midas;
    public List<Hit6Score> hit6;
    public List<SpecialEventCounter> special;
    public List<PgicScore> pgicScores;
    public List<WhodasScore> whodasScores;
}
