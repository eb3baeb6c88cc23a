/*
 * Wraps one LFWeatherPortable and moves it to and from bytes or files with Java serialization.
 * toBytes writes the object through an ObjectOutputStream. fromBytes reads it back and, while
 * resolving classes, lets through only the weather class and String. It turns any read, class or
 * cast failure into InvalidDataException. The file methods read or write those bytes whole.
 */
package transfer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.file.Files;

import errors.InvalidDataException;
import pl.bralavia.common.LFWeatherPortable;

/**
 * The weather that the phone sends to the watch ("/l_weather_data") and the watch keeps as its cache: the serialized
 * LFWeatherPortable.
 */
public class WeatherPacket {
    private final LFWeatherPortable weatherData;

    public WeatherPacket(LFWeatherPortable weatherData) {
        this.weatherData = weatherData;
    }

    public LFWeatherPortable getWeatherData() {
        return weatherData;
    }

    /**
     * The object stream is closed before toByteArray so its buffered block data is flushed into
     * the byte array.
     */
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(weatherData);
        }
        return bytes.toByteArray();
    }

    public static WeatherPacket fromBytes(byte[] data) throws InvalidDataException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Only the weather and its strings are read; any other class fails before it is read.
                if (!LFWeatherPortable.class.getName().equals(desc.getName()) && !String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in serialized data");
                }
                return super.resolveClass(desc);
            }
        }) {
            return new WeatherPacket((LFWeatherPortable) in.readObject());
        } catch (IOException | ClassNotFoundException | ClassCastException | NullPointerException e) {
            // Callers get this one exception type for a truncated, foreign or mistyped packet.
            throw new InvalidDataException("no weather packet", e);
        }
    }

    /**
     * Reads the whole file into memory; a file error stays an IOException, while bad content
     * becomes InvalidDataException.
     */
    public static WeatherPacket fromFile(File file) throws IOException, InvalidDataException {
        return fromBytes(Files.readAllBytes(file.toPath()));
    }

    public void writeToFile(File file) throws IOException {
        // Files.write with no options creates the file or truncates an existing one.
        Files.write(file.toPath(), toBytes());
    }
}
