/*
 * Saves and loads PhotometricSettings as XML files through JAXB.
 */
package de.alvatec.photometry.settings;

import java.io.File;

import javax.xml.bind.JAXB;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public class SettingsReaderWriter {
    public static void writeSettings(PhotometricSettings ps, File settingsFile) throws JAXBException {
        // create JAXB context and instantiate marshaller
        JAXBContext context = JAXBContext.newInstance(PhotometricSettings.class);
        Marshaller m = context.createMarshaller();
        // Formatted output puts each element on its own indented line, so the file stays readable.
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        m.marshal(ps, settingsFile);
    }

    public static PhotometricSettings readSettings(File settingsFile) throws JAXBException {
        return JAXB.unmarshal(settingsFile, PhotometricSettings.class);
    }

}
