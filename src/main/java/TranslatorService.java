/*
 * Translates a T-SQL string through the T-SQL parser obtained from ParserFactory and returns the
 * target text, or the exception's localized message if anything fails.
 */
import oracle.dbtools.migration.parser.ParserFactory;
import oracle.dbtools.migration.parser.internalapi.ITranslationAll;

public class TranslatorService {

	public static String tsqltran(String tsql) {

		String result = "";
		try {
			ITranslationAll parser = (ITranslationAll) ParserFactory
					.getParser("oracle.dbtools.migration.parser.tsql.TSQLParserMain");
			result = parser.translateAndGetASTS(tsql).getTargetString();
		} catch (Exception ee) {
			result = ee.getLocalizedMessage();
		}

		return result;

	}
}
