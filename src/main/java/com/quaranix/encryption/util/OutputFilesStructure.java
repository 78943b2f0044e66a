package com.quaranix.encryption.util;

import com.quaranix.encryption.util.Anonymization.AnonymizationParagraph;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/** Provides structure of output files and target paths based on provided inputs */
public final class OutputFilesStructure {
  /**
   * When the starting sum is below this, random digits above 5 are halved, so the check value gets
   * more digits.
   */
  private static final Integer SMALL_SUM_BORDER = 30;

  private String workingPath;
  private String hospitalId;
  private String locationId;
  private Map<String, String> locationIdList;
  private String dataYear;
  private String checksum;
  private CryptoLogger logger;
  private AnonymizationParagraph anonymizationType;
  private Boolean saveToDefaultPath;
  private String packageName;
  private String timeStamp;
  private String encryptedPackageChecksum;

  public enum OutputFileType {
    EncryptedPackage,
    AnonymizedPackage,
    AnonymizedFiles,
    MappingFile,
    OriginalFilesPackage,
    LogFile,
    CleanedUpPackage;
  }

  /**
   * Instantiate OutputFilesStructure
   *
   * @param hospitalId - ID of hospital
   * @param locationId - ID of location within hospital
   * @param dataYear - Year in which data was generated
   * @param workingPath - Working path from which input was received
   * @param saveToDefaultPath - Whether to save to default local output path
   * @param logger - CryptoLogger instance
   * @param anonymizationType - Anonymization Paragraph
   * @param packageName - Package Name
   */
  public OutputFilesStructure(
      String hospitalId,
      String locationId,
      String dataYear,
      String workingPath,
      Boolean saveToDefaultPath,
      CryptoLogger logger,
      AnonymizationParagraph anonymizationType,
      String packageName) {
    // locationIdList stays null with this constructor.
    this.hospitalId = hospitalId;
    this.locationId = locationId;
    this.dataYear = dataYear;
    this.workingPath = workingPath;
    this.saveToDefaultPath = saveToDefaultPath;
    this.logger = logger;
    this.anonymizationType = anonymizationType;
    this.packageName = packageName;
    // Fixed at construction with minute resolution, so every AnonymizedFiles folder of one
    // instance has the same name.
    this.timeStamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmm"));
  }

  /**
   * Instantiate OutputFilesStructure
   *
   * @param hospitalId - ID of hospital
   * @param locationId - ID of location within hospital, nullable (see locationIdList)
   * @param dataYear - Year in which data was generated
   * @param workingPath - Working path from which input was received
   * @param saveToDefaultPath - Whether to save to default local output path
   * @param logger - CryptoLogger instance
   * @param anonymizationType - Anonymization Paragraph
   * @param packageName - Package Name
   * @param locationIdList - List of all locations used within given Packages, nullable (see
   *     locationId)
   */
  public OutputFilesStructure(
      String hospitalId,
      String locationId,
      String dataYear,
      String workingPath,
      Boolean saveToDefaultPath,
      CryptoLogger logger,
      AnonymizationParagraph anonymizationType,
      String packageName,
      Map<String, String> locationIdList) {
    this.hospitalId = hospitalId;
    this.locationId = locationId;
    this.locationIdList = locationIdList;
    this.dataYear = dataYear;
    this.workingPath = workingPath;
    this.saveToDefaultPath = saveToDefaultPath;
    this.logger = logger;
    this.anonymizationType = anonymizationType;
    this.packageName = packageName;
    this.timeStamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmm"));
  }

  public String getWorkingPath() {
    return workingPath;
  }

  public String getHospitalId() {
    return hospitalId;
  }

  public String getLocationId() {
    return locationId;
  }

  public String getDocumentYear() {
    return dataYear;
  }

  public String getPackageName() {
    return packageName;
  }

  public String getPackagePath() {
    return this.workingPath + "\\" + this.packageName;
  }

  public Map<String, String> getLocationIdList() {
    return this.locationIdList;
  }

  /**
   * Generates random String of characters and numbers
   *
   * @return Checksum consisting of 6-characters
   */
  @SuppressWarnings("StatementWithEmptyBody")
  public String getGeneratedChecksum() {
    // Cached per instance. On failure it stays null, null is returned, and the next call tries
    // again.
    if (checksum == null) {
      try {
        String timeMillis = String.valueOf(System.currentTimeMillis());
        String randomSource =
            String.valueOf(ThreadLocalRandom.current().nextLong(10000000000L, Long.MAX_VALUE))
                + timeMillis.substring(timeMillis.length() - 6);
        byte[] encoded =
            java.util.Base64.getEncoder().encode(randomSource.getBytes(StandardCharsets.UTF_8));
        Collections.shuffle(Arrays.asList(encoded));
        checksum = new String(encoded);
        // The source has 17 to 25 digit characters, so its Base64 form has at least 24 characters.
        // After dropping five, the format always has six left to keep.
        checksum = checksum.substring(5);
        checksum = String.format("%.6s", checksum);
      } catch (Exception e) {
        logger.logToFile("Problem getting checksum. ", e);
      }
    }
    return checksum;
  }

  /**
   * Move and provide new filename based on FileType
   *
   * @param sourcePath Path of file to be moved
   * @param type File Type Original/Anonymized/...
   * @throws IOException If an I/O error occurs during generation
   */
  public void MoveAndRenameFile(String sourcePath, OutputFileType type) throws IOException {
    // sourcePath doubles as inputPackageName, which names the target only in the Andere branch
    // when packageName is empty.
    String targetPath = this.GetOutputFilePath(sourcePath, type);
    try {
      // Move file to new location
      Files.move(Paths.get(sourcePath), Paths.get(targetPath), StandardCopyOption.REPLACE_EXISTING);
      logger.logToFile("File moved from " + sourcePath + "to " + targetPath);
    } catch (IOException ex) {
      logger.logToFileAndOutput(ex.toString());
      throw ex;
    }
  }

  /**
   * Provide new filename based on FileType
   *
   * @param type File Type Original/Anonymized/...
   * @return filePath
   * @throws IOException If an I/O error occurs during generation
   */
  public String GetOutputFilePath(OutputFileType type) throws IOException {
    return this.GetOutputFilePath("", type);
  }

  /**
   * Provide new filename based on FileType
   *
   * @param type File Type Original/Anonymized/...
   * @return filePath
   * @throws IOException If an I/O error occurs during generation
   */
  public String GetOutputFilePath(String inputPackageName, OutputFileType type)
      throws IOException {

    String filePath;
    String fileName = "";
    String identifier = "";
    String dqsPrefix = "";
    String dqsSuffix = "";

    if ("DQSep".equals(VersionsInfo.EDITION_KEY)) {
      dqsSuffix = "_DQS";
      dqsPrefix = "DQS_";
    }

    if (anonymizationType != AnonymizationParagraph.Andere) {
      identifier = anonymizationType + "_" + hospitalId + "_" + dataYear;
      String packageFileName = identifier;
      // packageName must be non-null. An empty name falls back to the identifier.
      if (!this.packageName.equalsIgnoreCase("")) {
        // Example: "§21.2023" becomes "P21_2023".
        packageFileName = this.packageName.replaceAll("§", "P").replace('.', '_');
      }
      identifier = identifier + "_" + packageFileName + dqsSuffix;

      if (saveToDefaultPath) {
        // The returned string keeps "//", and Paths.get treats it as a single separator.
        identifier = FileUtilities.LOCAL_DIR_OUTPUT + "//" + identifier;
      } else {
        identifier = this.workingPath + "//" + identifier;
      }

      switch (type) {
        case EncryptedPackage:
          fileName = anonymizationType + "_" + hospitalId + "_" + dataYear;
          // Whichever of EncryptedPackage or MappingFile is requested first fixes the checksum for
          // this instance, so both file names share it.
          String checksum = getOrCreateEncryptedPackageChecksum(fileName);
          filePath = identifier + "//" + dqsPrefix + fileName + "_" + checksum + ".zip.gpg";
          break;
        case AnonymizedPackage:
          fileName = anonymizationType + "_" + hospitalId + "_" + dataYear;
          filePath = identifier + "//" + "Pseudonymisiert" + "//" + fileName + ".zip";
          break;
        case AnonymizedFiles:
          // This creates the folder itself, not only its parent.
          filePath = identifier + "//" + "Pseudonymisiert_temp_" + timeStamp;
          Files.createDirectories(Paths.get(filePath));
          break;
        case MappingFile:
          // The mapping file uses the same name and checksum as the encrypted package
          fileName = anonymizationType + "_" + hospitalId + "_" + dataYear;
          String mappingfileChecksum = getOrCreateEncryptedPackageChecksum(fileName);
          filePath =
              identifier
                  + "//"
                  + "Mappingdatei"
                  + "//"
                  + "Mappingdatei_"
                  + dqsPrefix
                  + fileName
                  + "_"
                  + mappingfileChecksum
                  + ".csv";
          break;
        case OriginalFilesPackage:
          filePath = identifier + "//" + "Original" + "//" + packageFileName + ".zip";
          break;
        case CleanedUpPackage:
          fileName = anonymizationType + "_" + hospitalId + "_" + dataYear;
          filePath = identifier + "//" + "Bereinigt" + "//" + fileName + ".zip";
          break;
        default:
          throw new IllegalArgumentException("Provided file type is not implemented");
      }

      // Asking for a path creates its parent folders as a side effect.
      Files.createDirectories(Paths.get(filePath).getParent());
    } else {
      if (!this.packageName.equalsIgnoreCase("")) {
        inputPackageName = this.packageName;
      }
      fileName = inputPackageName.replaceAll("§", "P").replace('.', '_');
      if (saveToDefaultPath) {
        identifier = FileUtilities.LOCAL_DIR_OUTPUT + "//" + fileName;
      } else {
        identifier = this.workingPath + "//" + fileName;
      }

      // Without anonymization only these two types are supported; any other type throws.
      switch (type) {
        case EncryptedPackage:
          filePath = identifier + "//" + inputPackageName + ".zip.gpg";
          break;
        case OriginalFilesPackage:
          filePath = identifier + "//" + "Original" + "//" + inputPackageName + ".zip";
          break;
        default:
          throw new IllegalArgumentException("Provided file type is not implemented");
      }

      Files.createDirectories(Paths.get(filePath).getParent());
    }
    return filePath;
  }

  /**
   * Checks if a checksum was previously generated for this instance. If not, generates a new one,
   * saves it, then returns the newly generated checksum. If yes, it just returns the checksum.
   *
   * @param filename String name of zip package for which checksum should be created
   * @return a String representing unique checksum
   */
  private String getOrCreateEncryptedPackageChecksum(String filename) {
    // Use this checksum for encrypted package and mapping file
    if (encryptedPackageChecksum == null) {
      encryptedPackageChecksum = generateChecksumForFilename(filename, logger);
    }
    return encryptedPackageChecksum;
  }

  /**
   * Generates an identification stamp for the provided filename.
   *
   * @param filename String name of zip package for which checksum should be created
   * @param logger CryptoLogger instance
   * @return a String representing a unique identification stamp
   */
  public static String generateIdentificationStampForFilename(
      String filename, CryptoLogger logger) {
    // The logger may be null, in which case nothing is logged.
    return generateChecksumForFilename(filename, logger);
  }

  /**
   * Generates a unique checksum for the provided filename. Errors are logged and rethrown.
   *
   * @param filename String name of zip package for which checksum should be created
   * @return a String representing unique checksum
   */
  private static String generateChecksumForFilename(String filename, CryptoLogger logger) {
    try {
      // Only digits are kept: "A_123_2023" gives "1232023", which sums to 13. A name with no
      // digits splits into [""], which is replaced by "0" so decoding still works.
      String[] digits = filename.replaceAll("\\D+", "").split("");
      if (digits[0].equals("")) {
        digits[0] = "0";
      }
      // start with the last two digits of the major release
      Integer sum = Integer.parseUnsignedInt(VersionsInfo.getMajorRelease().substring(2, 4));
      for (String number : digits) {
        // create sum of all digits of filename
        sum += Integer.decode(number);
      }

      // create random number part, a set of digits to seed the algorithm
      String timeMillis = String.valueOf(System.currentTimeMillis());
      // The last 10 millisecond digits plus 11 to 19 random digits give 21 to 29 single digits to
      // draw from.
      String randomSource =
          timeMillis.substring(timeMillis.length() - 10)
              + String.valueOf(ThreadLocalRandom.current().nextLong(10000000000L, Long.MAX_VALUE));

      // mix the digits and store as String array
      String[] randomPartSplit = randomSource.split("");
      Collections.shuffle(Arrays.asList(randomPartSplit));

      // construct random number based on max 'sum'
      StringBuilder sb = new StringBuilder();
      Integer accumulatedRandomSum = 0;
      Integer randomPartIndex = 0;
      // as long as the sum is not satisfied (and there are digits left)
      do {
        // Each appended value stays a single digit, since it is capped by both 9 and the remaining
        // sum.
        Integer next = Integer.decode(randomPartSplit[randomPartIndex]);

        // small data packages need special handling
        if (sum < SMALL_SUM_BORDER && next > 5) {
          // cut in half
          next = next / 2;
        }

        // use rest up to the sum - accumulatedSum value
        Integer diff = sum - accumulatedRandomSum;
        // Capping at the remaining amount makes the digits add up to exactly sum unless the random
        // digits run out. Example: sum 13 (below 30) with draws 9, 7, 8, 6 gives 4, 3, 4, then
        // min(3, 2) = 2, so "4342".
        next = Math.min(next, diff);
        sb.append(next.toString());
        accumulatedRandomSum += next;
        // go to next number
        randomPartIndex++;
      } while ((sum > accumulatedRandomSum) && (randomPartIndex < randomPartSplit.length));

      // try to make number look more 'random'
      List<String> checkValueList = Arrays.asList(sb.toString().split(""));
      // Shuffling keeps the digit sum, which ties the value to the release number plus the
      // filename's digits.
      Collections.shuffle(checkValueList);
      StringBuilder outputSb = new StringBuilder();
      checkValueList.stream().forEach((c) -> outputSb.append(c));
      String checkValue = outputSb.toString();

      // log the generated check value
      if (logger != null) {
        logger.logToFile("CheckValue: " + checkValue);
      }

      return checkValue;
    } catch (Exception ex) {
      if (logger != null) {
        logger.logToFileAndOutput("Error during checksum generation", ex);
      }
      throw ex;
    }
  }
}
