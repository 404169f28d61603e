/*
 * Turns a date-time given as text or as epoch milliseconds into separate date and time strings.
 * Each data constructor stores its formatters and calls parse. parse builds a Date, formats it
 * with outputFormat and splits the result at the literal T that the built-in output pattern
 * contains. If that fails for text input, the raw string is split at T instead. Empty text or a
 * null timestamp leaves date and time null.
 */
package app.transaction.filter2;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeParser
{
    public String date;
    public String time;
    public SimpleDateFormat inputFormat = null;
    public SimpleDateFormat outputFormat = null;

    public String getDate()
    {
        return date;
    }

    public String getTime()
    {
        return time;
    }

    public DateTimeParser(String dateTime)
    {
        this(   dateTime, "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy'T'hh:mm a" );
    }

    public DateTimeParser(String dateTime, String inputFormat, String outputFormat )
    {
        if( !TextUtils.isEmpty( dateTime ) )
        {
            this.inputFormat = new SimpleDateFormat( inputFormat, Locale.US );
            this.outputFormat = new SimpleDateFormat( outputFormat, Locale.US  );
            parse( dateTime );
        }
    }

    public DateTimeParser(Long timestamp)
    {
        this( timestamp, "dd/MM/yyyy'T'hh:mm a" );
    }

    public DateTimeParser(Long timestamp, SimpleDateFormat outputFormat )
    {
        if( timestamp != null )
        {
            this.outputFormat = outputFormat;
            parse( timestamp );
        }
    }

    public DateTimeParser(Long timestamp, String outputFormat )
    {
        if( timestamp != null )
        {
            this.outputFormat = new SimpleDateFormat( outputFormat, Locale.US  );
            parse( timestamp );
        }
    }

    /**
     * There are two attempts: the configured inputFormat first, then the default ISO pattern,
     * which replaces the field and stays there. A parse error only prints a trace, so the loop
     * goes on while date is still null.
     */
    public final void parse(Object o)
    {
        try
        {
            Date date = null;

            if( o instanceof String )
            {
                // second attempt falls back to the default ISO input pattern
                for( int i = 0; i < 2; i++ )
                {
                    if( i == 1 )
                    {
                        inputFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss", Locale.US );
                    }

                    try
                    {
                        date = inputFormat.parse( (String) o );
                    }
                    catch (Exception e )
                    {
                        e.printStackTrace();
                    }

                    if( date != null )
                    {
                        break;
                    }
                }
            }
            else if( o instanceof Long )
            {
                date = new Date( (long)o );
            }

            if( date != null )
            {
                // This relies on the output pattern yielding exactly one T. For example,
                // 2021-03-05T14:30:00 formats as 05/03/2021T02:30 PM, giving date 05/03/2021 and
                // time 02:30 PM. With no T, index 1 throws and control lands in the catch below.
                String[] dateTimeParts = outputFormat.format( date ).split( "T" );
                this.date = dateTimeParts[ 0 ];
                this.time = dateTimeParts[ 1 ];
            }
            else
            {
                throw new Exception( "Error Parsing Date!!" );
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            // Text input gets a fallback: it is split at T and kept verbatim when that yields
            // exactly two parts. For example, 2021-03-05T14:30 fails both patterns because it has
            // no seconds, and becomes date 2021-03-05 and time 14:30. Any other split count leaves
            // date and time as they were.
            if( o instanceof String )
            {
                try
                {
                    String[] parts = ((String)o).split( "T" );
                    if( parts.length == 2 )
                    {
                        date = parts[ 0 ];
                        time = parts[ 1 ];
                    }
                }
                catch ( Exception e1 )
                {
                    e1.printStackTrace();
                }
            }
        }
    }
}
