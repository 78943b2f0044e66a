/*
 * Sorts the selected files into packages by anonymization paragraph, checks them, and later
 * encrypts the packages that passed the check. prepareAndCheckFiles runs first: it fills one of
 * the three package lists according to anonymizeType, may ask the user to accept a responsibility
 * warning, and may show an HTML status table of each package's name and status. It returns whether
 * work may go on. encryptAllPossiblePackages then walks the same list and hands each accepted
 * package to FileEncryption, gathering the output files of runs that report success.
 */
package com.quaranix.encryption.util;

import com.quaranix.encryption.guidesign.OptionDialogPanel;
import com.quaranix.encryption.util.Anonymization.AnonymizationParagraph;

import java.awt.Frame;
import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JOptionPane;

public class FileEncryptionPreparation
{
	/**
	 * fileIsArchive compares the lower-cased extension against these entries, so only these three
	 * extensions count as archives.
	 */
	public static final List<String> POSSIBLE_EXTENSIONS_ARCHIVE = Arrays.asList("rar", "7z", "zip");

	private CryptoLogger logger;

	private Boolean performanceAnalysis;
	private Boolean saveToDefaultPath;
	private AnonymizationParagraph anonymizeType;

	/**
	 * Only the list that matches anonymizeType is filled; packages for "Andere" and for P21 both
	 * go into packageList.
	 */
	private List<FilePackage> packageList = new ArrayList<FilePackage>();
	private List<FilePackageP136> packageListP136 = new ArrayList<FilePackageP136>();
	private List<FilePackageSpiGes> packageListSpiGes = new ArrayList<FilePackageSpiGes>();

	private Frame parentComponent;

	/**
	 * Shared static formatter. The five-argument constructor sets its grouping separator to '.' on
	 * this one instance, so every user of decim sees the change; 20000 then formats as "20.000".
	 */
	public final static DecimalFormat decim = (DecimalFormat) NumberFormat.getInstance(Locale.GERMAN);

	/**
	 * Handed unchanged to each FileEncryption; it stays null when the three-argument constructor
	 * is used.
	 */
	private Map<String, String> mappingValues = null;

	public FileEncryptionPreparation(AnonymizationParagraph anonymizeType, Boolean performanceAnalysis, Boolean saveToDefaultPath, Frame parentComponent, Map<String, String> mappingValues)
	{
		this.anonymizeType = anonymizeType;
		this.performanceAnalysis = performanceAnalysis;
		this.saveToDefaultPath = saveToDefaultPath;
		this.parentComponent = parentComponent;
		this.mappingValues = mappingValues;
		logger = new CryptoLogger(FileUtilities.LOG_OUT);
		DecimalFormatSymbols decimalFormatSymbols = decim.getDecimalFormatSymbols();
		decimalFormatSymbols.setGroupingSeparator('.');
		decim.setDecimalFormatSymbols(decimalFormatSymbols);
	}

	/**
	 * Leaves parentComponent and mappingValues null and does not touch decim, so dialogs opened
	 * later get a null parent.
	 */
	public FileEncryptionPreparation(AnonymizationParagraph anonymizeType, Boolean performanceAnalysis, Boolean saveToDefaultPath)
	{
		this.anonymizeType = anonymizeType;
		this.performanceAnalysis = performanceAnalysis;
		this.saveToDefaultPath = saveToDefaultPath;
		logger = new CryptoLogger(FileUtilities.LOG_OUT);
	}

	/**
	 * Returns true only when the caller may go on to encryption. It returns false on an empty
	 * array, a declined warning, an unsupported paragraph, a selection rejected by the dialog, or
	 * an exception that escapes the loops.
	 */
	public Boolean prepareAndCheckFiles(File[] files, boolean showDialog)
	{
		String timeStampDate;

		try
		{
			// The timestamp is used only in the log header, at minute precision.
			timeStampDate = new SimpleDateFormat("yyyyMMdd_HHmm").format(new Date());

			if ("DQSep".equals(VersionsInfo.EDITION_KEY))
			{
				logger.logToFileAndOutput("### Solventum Crypto Wizard DQSep Version " + VersionsInfo.getVersionLang() + " ###");
			}
			else
			{
				logger.logToFileAndOutput("### Solventum Crypto Wizard Version " + VersionsInfo.getVersionLang() + " ###");
			}
			logger.logToFileAndOutput("### Start checking files: " + timeStampDate + " ###");

			// Stays false for "Andere", so only the other paragraphs depend on the
			// folder-or-archive check.
			Boolean allArchivesOrDirs = false;
			if (files.length > 0)
			{
				if (anonymizeType == AnonymizationParagraph.Andere)
				{
					// Each file becomes its own package with no type check; a file whose package
					// cannot be built is logged and skipped, and the rest go on.
					for (File file : files)
					{
						try
						{
							FilePackage fp = new FilePackage(file.getName(), new File[] { file }, anonymizeType, performanceAnalysis, saveToDefaultPath, logger);
							packageList.add(fp);
						}
						catch (Exception e)
						{
							logger.logToFileAndOutput("Problem beim Zugriff auf Datei(en): ", e);
						}
					}
				}
				else
				{
					// A single plain file, for example "report.csv", makes the whole selection
					// fail, and then no package is built at all.
					allArchivesOrDirs = Arrays.asList(files).stream().allMatch(file -> file.isDirectory() || fileIsArchive(file));

					if (allArchivesOrDirs)
					{
						Boolean safetyLoss = false;
						Boolean securityLayerApplied = true;

						if (anonymizeType == AnonymizationParagraph.P21)
						{
							String acceptResponsibilityConfirmString = Localizer.t("prepare.dialog.pseudonymization.warning"); //$NON-NLS-1$

							// Without a dialog the warning counts as accepted.
							if (showDialog)
							{
								OptionDialogPanel dialog2 = new OptionDialogPanel(parentComponent, securityLayerApplied, acceptResponsibilityConfirmString, null);
								safetyLoss = dialog2.ShowAndRequestChoice();
							}
							else
							{
								safetyLoss = true;
							}
						}
						else
						{
							safetyLoss = true;
						}

						// Aborting here, before the loop, leaves every package list unchanged.
						if (!safetyLoss)
						{
							// abort if the user declines the warning
							return false;
						}

						for (File file : files)
						{
							try
							{
								// Each file or folder becomes one package of the class that
								// belongs to the paragraph.
								if (anonymizeType == AnonymizationParagraph.P136)
								{
									FilePackageP136 fpp = new FilePackageP136(file.getName(), new File[] { file }, anonymizeType, performanceAnalysis, saveToDefaultPath, logger);
									packageListP136.add(fpp);
								}
								else if (anonymizeType == AnonymizationParagraph.P21)
								{
									FilePackage fp = new FilePackage(file.getName(), new File[] { file }, anonymizeType, performanceAnalysis, saveToDefaultPath, logger);
									packageList.add(fp);
								}
								else if (anonymizeType == AnonymizationParagraph.SpiGes)
								{
									FilePackageSpiGes fpp = new FilePackageSpiGes(file.getName(), new File[] { file }, anonymizeType, performanceAnalysis, saveToDefaultPath, logger);
									packageListSpiGes.add(fpp);
								}
								else
								{
									// Any other paragraph returns false on the first file, so no
									// package is added.
									return false;
								}
							}
							catch (Exception e)
							{
								logger.logToFileAndOutput("Problem beim Zugriff auf Datei(en): ", e);
							}
						}
					}
				}

				// With the dialog shown, the user's choice in the status window becomes the
				// result.
				if (showDialog && (anonymizeType == AnonymizationParagraph.P21 || anonymizeType == AnonymizationParagraph.P136 || anonymizeType == AnonymizationParagraph.SpiGes))
				{
					if (allArchivesOrDirs)
					{
						if (anonymizeType == AnonymizationParagraph.P136)
						{
							return showStatusWindowP136();
						}
						else if (anonymizeType == AnonymizationParagraph.P21)
						{
							return showStatusWindow();
						}
						else
						{
							return showStatusWindowSpiGes();
						}
					}
					else
					{
						// showWarningDialog always returns false, so a selection that holds a
						// plain file stops here.
						return showWarningDialog(Localizer.t("prepare.error.select.folders"));
					}
				}
				else
				{
					// without dialog: a package type other than "Andere" needs folders or archives only
					return anonymizeType == AnonymizationParagraph.Andere || allArchivesOrDirs;
				}
			}
		}
		catch (Exception e)
		{
			logger.logToFileAndOutput("Problem beim Zugriff auf Datei(en): ", e);
		}

		return false;
	}

	/**
	 * Uses the lists filled by prepareAndCheckFiles. A package whose encryption is not positive
	 * adds no files but does not stop the rest.
	 */
	public List<File> encryptAllPossiblePackages(boolean showDialog)
	{
		List<File> resultFiles = new ArrayList<File>();

		if (anonymizeType == AnonymizationParagraph.P136)
		{
			for (FilePackageP136 fpp : packageListP136)
			{
				if (!fpp.isPackageCorrect())
				{
					continue;
				}

				FileEncryption encryption = new FileEncryption(anonymizeType, performanceAnalysis, fpp, mappingValues);
				List<File> resultTmpFiles = encryption.encryptChosenPackageP136(fpp.getContent(), showDialog);

				if (encryption.isResultPositive())
				{
					resultFiles.addAll(resultTmpFiles);
				}
			}
		}

		// Because this is a new if rather than an else-if, a P136 run also reaches the else branch
		// below; it iterates packageList, which stays empty for P136.
		if (anonymizeType == AnonymizationParagraph.SpiGes)
		{
			for (FilePackageSpiGes fpp : packageListSpiGes)
			{
				if (!fpp.isPackageCorrect())
				{
					continue;
				}

				FileEncryption encryption = new FileEncryption(anonymizeType, performanceAnalysis, fpp, mappingValues);
				List<File> resultTmpFiles = encryption.encryptChosenPackageSpiGes(fpp.getContent(), showDialog);

				if (encryption.isResultPositive())
				{
					resultFiles.addAll(resultTmpFiles);
				}
			}
		}
		else
		{
			for (FilePackage fp : packageList)
			{
				// "Andere" packages are encrypted even when they are not marked correct.
				if (!fp.isPackageCorrect() && anonymizeType != AnonymizationParagraph.Andere)
				{
					continue;
				}

				FileEncryption encryption = new FileEncryption(anonymizeType, performanceAnalysis, fp, mappingValues);
				List<File> resultTmpFiles = encryption.encryptChosenPackage(fp.getContent(), showDialog);

				if (encryption.isResultPositive())
				{
					resultFiles.addAll(resultTmpFiles);
				}
			}
		}

		return resultFiles;
	}

	private boolean fileIsArchive(File file)
	{
		// "data.ZIP" gives "ZIP", lower-cased to "zip", which matches; "backup.tar.gz" gives "gz",
		// which does not.
		return POSSIBLE_EXTENSIONS_ARCHIVE.contains(getExtension(file.getPath()).toLowerCase(Locale.ROOT));
	}

	private String getExtension(String path)
	{
		// The search covers the whole path, so with "a.b/c" the result is "b/c", which matches no
		// archive. With no dot, or a trailing dot as in "file.", the result is "".
		int idx = path.lastIndexOf('.');
		if (idx < 0 || idx == path.length() - 1)
			return "";
		return path.substring(idx + 1);
	}

	private Boolean showWarningDialog(String message)
	{
		// There is a single cancel option and the choice is ignored, so the method always returns
		// false.
		Object[] options =
		{ Localizer.t("encrypt.dialog.cancel") }; //$NON-NLS-1$
		JOptionPane.showOptionDialog(null, message, Localizer.t("util.dialog.attention"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
		return false;
	}

	/**
	 * Builds the P21 status table. It adds an estimate of lines and time only when every package
	 * has a valid line count and is marked correct; sumLines counts only packages with a valid
	 * count.
	 */
	private Boolean showStatusWindow()
	{
		Boolean package_correct = true;
		long sumLines = 0;

		StringBuilder linePackage = new StringBuilder();
		linePackage.append("<br/><table border=\"0\" width=\"500\">");
		for (FilePackage fp : packageList)
		{
			linePackage.append("<tr>");
			linePackage.append("<td>");
			linePackage.append("<font style=\"font-family:'Segoe UI'; font-weight:bold;font-size:11px\">");
			linePackage.append(fp.getName());
			linePackage.append("</font>");
			linePackage.append("</td>");
			linePackage.append("<td>");
			linePackage.append("<font style=\"font-family:'Segoe UI';font-size:11px; font-weight:bold; color:" + getFontColor(fp.getStatus()) + ";\">");
			linePackage.append(fp.getStatus());
			linePackage.append("</font>");
			linePackage.append("</td>");
			linePackage.append("</tr>");

			if (fp.getNumberOfLinesCorrect())
			{
				sumLines += fp.getNumberOfLines();
			}
			else
			{
				package_correct = false;
			}
		}

		// allMatch on an empty list is true.
		Boolean all_packages_correct = packageList.stream().allMatch(x -> x.isPackageCorrect() == true);

		if (package_correct && all_packages_correct)
		{
			long lines_sum_rounded = 0;
			// For 300 lines the figure is 300*20 = 6000. At 400 and above it is 25 per line, cut
			// to whole ten-thousands: 1000 lines give 25000, cut to 20000. This makes a jump from
			// 7980 at 399 lines to 10000 at 400.
			if (sumLines < 400)
			{
				lines_sum_rounded = sumLines * 20;
			}
			else
			{
				lines_sum_rounded = 10000 * ((int) ((sumLines * 25) / 10000));
			}

			String lines_sum_rounded_s = decim.format(lines_sum_rounded);

			String hour = "";
			// The compound += casts the double back to int. For 10,000,000 the base is 25 minutes,
			// 25/10 = 2 adds 2*2/2 = 2, so 27, which is later rounded up to 30. Small totals such
			// as 20000 give 0 and are raised to 1.
			int minutesEstimated = (int) ((lines_sum_rounded * 0.0000025));
			minutesEstimated += Math.pow(minutesEstimated / 10, 2) / 2;

			if (minutesEstimated < 1)
			{
				minutesEstimated = 1;
			}

			// Above one hour the rest is rounded up to the next quarter, and 45 or more becomes a
			// whole extra hour. For 150 minutes: 2 hours with 30 left, which is shown as 2 hours
			// 45.
			if (minutesEstimated > 60)
			{
				int hours = ((minutesEstimated / 60) * 2) / 2;
				minutesEstimated -= hours * 60;
				if (minutesEstimated < 15)
				{
					hour = Localizer.tf("prepare.status.time.hours", lines_sum_rounded_s, hours, 15); //$NON-NLS-1$
				}
				else if (minutesEstimated < 30)
				{
					hour = Localizer.tf("prepare.status.time.hours", lines_sum_rounded_s, hours, 30); //$NON-NLS-1$
				}
				else if (minutesEstimated < 45)
				{
					hour = Localizer.tf("prepare.status.time.hours", lines_sum_rounded_s, hours, 45); //$NON-NLS-1$
				}
				else
				{
					minutesEstimated = 0;
					hour = Localizer.tf("prepare.status.time.hoursonly", lines_sum_rounded_s, ++hours); //$NON-NLS-1$
				}
			}
			else
			{
				// From 1 to 9 the minutes are shown as they are; 10 to 59 round up to 15, 30, 45
				// or 60, and exactly 60 falls to the last case.
				if (minutesEstimated >= 10)
				{
					if (minutesEstimated < 15)
					{
						minutesEstimated = 15;
					}
					else if (minutesEstimated < 30)
					{
						minutesEstimated = 30;
					}
					else if (minutesEstimated < 45)
					{
						minutesEstimated = 45;
					}
					else
					{
						minutesEstimated = 60;
					}
				}
				hour = Localizer.tf("prepare.status.time.minutes", lines_sum_rounded_s, minutesEstimated); //$NON-NLS-1$
			}

			// A spacer row between the package list and the estimate.
			linePackage.append("<tr>");
			linePackage.append(" ");
			linePackage.append("</tr>");
			linePackage.append("<tr>");
			linePackage.append("<td colspan=\"2\">");
			linePackage.append("<font style=\"font-family:'Segoe UI'; font-weight:normal;font-size:9px;\">");
			linePackage.append(hour);
			linePackage.append("</font>");
			linePackage.append("</td>");
			linePackage.append("</tr>");
		}
		// The correctness flag and the HTML table go to OptionDialogPanel, and the user's choice
		// is returned as the check result.
		OptionDialogPanel dialog2 = new OptionDialogPanel(parentComponent, all_packages_correct, Localizer.t("prepare.status.title.multi"), linePackage.toString());
		return dialog2.ShowAndRequestChoice();
	}

	/**
	 * Same table for P136 packages, with no line or time estimate.
	 */
	private Boolean showStatusWindowP136()
	{
		StringBuilder linePackage = new StringBuilder();
		linePackage.append("<br/><table border=\"0\" width=\"500\">");
		for (FilePackageP136 fp : packageListP136)
		{
			linePackage.append("<tr>");
			linePackage.append("<td>");
			linePackage.append("<font style=\"font-family:'Segoe UI';font-size:11px; font-weight:bold;\">");
			linePackage.append(fp.getName());
			linePackage.append("</font>");
			linePackage.append("</td>");
			linePackage.append("<td>");
			linePackage.append("<font style=\"font-family:'Segoe UI';font-size:11px; font-weight:bold; color:").append(getFontColor(fp.getStatus())).append(";\">");
			linePackage.append(fp.getStatus());
			linePackage.append("</font>");
			linePackage.append("</td>");
			linePackage.append("</tr>");
		}

		Boolean all_packages_correct = packageListP136.stream().allMatch(x -> x.isPackageCorrect() == true);

		OptionDialogPanel dialog2 = new OptionDialogPanel(parentComponent, all_packages_correct, Localizer.t("prepare.status.title.multi"), linePackage.toString());
		return dialog2.ShowAndRequestChoice();
	}

	private Boolean showStatusWindowSpiGes()
	{
		StringBuilder linePackage = new StringBuilder();
		linePackage.append("<br/><table border=\"0\" width=\"500\">");
		for (FilePackageSpiGes fp : packageListSpiGes)
		{
			linePackage.append("<tr>");
			linePackage.append("<td>");
			linePackage.append("<font style=\"font-family:'Segoe UI';font-size:11px; font-weight:bold;\">");
			linePackage.append(fp.getName());
			linePackage.append("</font>");
			linePackage.append("</td>");
			linePackage.append("<td>");
			linePackage.append("<font style=\"font-family:'Segoe UI';font-size:11px; font-weight:bold; color:").append(getFontColor(fp.getStatus())).append(";\">");
			linePackage.append(fp.getStatus());
			linePackage.append("</font>");
			linePackage.append("</td>");
			linePackage.append("</tr>");
		}

		Boolean all_packages_correct = packageListSpiGes.stream().allMatch(x -> x.isPackageCorrect() == true);

		// Unlike the other two status windows, this one uses the "single" title key.
		OptionDialogPanel dialog2 = new OptionDialogPanel(parentComponent, all_packages_correct, Localizer.t("prepare.status.title.single"), linePackage.toString());
		return dialog2.ShowAndRequestChoice();
	}

	/**
	 * Maps a status text to a color by substring tests, where the first match wins and anything
	 * not matched is red. A P136 status is green only if it does not also contain the
	 * ERROR_NOT_FOUND_P136 text.
	 */
	private String getFontColor(String status)
	{
		if (status.contains(PackageStatus.CORRECT.toString()))
		{
			return "green";
		}
		if (status.contains(PackageStatus.CORRECT_SPIGES.toString()))
		{
			return "green";
		}
		if (status.contains(PackageStatus.CORRECT_P136.toString()) && !status.contains(PackageStatus.ERROR_NOT_FOUND_P136.toString()))
		{
			return "green";
		}
		if (status.contains(PackageStatus.CORRECT_P136_SINGLE.toString()))
		{
			return "green";
		}
		if (status.contains(PackageStatus.WARNING_NOT_FOUND_ENTGELTE.toString()))
		{
			return "orange";
		}
		return "red";
	}
}
