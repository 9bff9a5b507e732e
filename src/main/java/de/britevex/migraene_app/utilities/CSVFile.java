package de.britevex.migraene_app.utilities;

import de.britevex.migraene_app.model.Address;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Class for reading CSV files into data structures
 */
public class CSVFile {

    /*
    *
    * CSV Input stream.
    *
     */
    InputStream inputStream;

    /*
    *
    * Public constructor
    *
    * @param stream CSV input stream
    *
     */
    public CSVFile(InputStream stream)
    {
       this.inputStream = stream;
    }

    /*
    *
    * Reads the CSV file.
    *
    * @return A array list of addresses.
     */
    public ArrayList<Address> read(){

        // Lines for which parseFromString returns null are skipped, so the result may be empty.
        ArrayList<Address> resultList = new ArrayList<>();
        // Decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String csvLine;
        try {
            while ((csvLine = reader.readLine()) != null) {
                Address address = Address.parseFromString(csvLine);
                if (address != null) {
                    resultList.add(address);
                }
            }
        }
        catch (IOException ex) {
            // IO errors surface as unchecked RuntimeExceptions.
            throw new RuntimeException("Error in reading CSV file: "+ex);
        }
        finally {
            // The stream is closed whether reading succeeds or fails, so an instance can be read
            // only once.
            try {
                inputStream.close();
            }
            catch (IOException e) {
                throw new RuntimeException("Error while closing input stream: "+e);
            }
        }
        return resultList;
    }
}
