package contact.export;

/**
 * ordinal() and values() follow declaration order, so inserting a constant mid-list renumbers
 * those after it.
 */
public enum ContactSource {

	RFC2426,
	MS_OUTLOOK,
	I_PHONE,
	MAC_ADDRESS_BOOK,
	KDE_ADDRESS_BOOK,
	IOS_EXPORTER, //Exportador de contactos de iOS
	EVOLUTION, //Evolution es un cliente de correo, calendario y agenda de contactos para distintas plataformas UNIX/Linux
	GMAIL, // Contactos de la cuenta gmail de usuario

}
