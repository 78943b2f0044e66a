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

public final class OutputFilesStructure {

    private static final Integer SMALL_SUM_BORDER = 30;

    private String workingPath;
    private String hospitalId;
    private String locationId;
    private Map<String,String> locationIdList;
    private String dataYear;
    private String checksum;
    private CryptoLogger logger;
    private AnonymizationParagraph anonymizationType;
    private Boolean saveToDefaultPath;
    private String packageName;
    private String timeStamp;

    public OutputFilesStructure(String hospitalId, String locationId,  String dataYear, String workingPath,
                                Boolean saveToDefaultPath,CryptoLogger logger, AnonymizationParagraph anonymizationType, String packageName){
        this.hospitalId = hospitalId;
        this.locationId = locationId;
        this.dataYear = dataYear;
        this.workingPath = workingPath;
        this.saveToDefaultPath = saveToDefaultPath;
        this.logger = logger;
        this.anonymizationType = anonymizationType;
        this.packageName = packageName;
        this.timeStamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmm"));
    }
    public OutputFilesStructure(String hospitalId, String locationId,  String dataYear, String workingPath,
                                Boolean saveToDefaultPath,CryptoLogger logger, AnonymizationParagraph anonymizationType, String packageName,Map<String,String> locationIdList){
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

    public String getLocationId() {return locationId;}

    public String getDocumentYear() {
        return dataYear;
    }

    public String getPackageName() {return packageName;}

    public String getPackagePath()  {
        return (workingPath +"\\"+packageName);
    }
    public Map<String, String> getLocationIdList() {
        return locationIdList;
    }

    public String getGeneratedChecksum(){
        if(checksum == null)
        {
            try{
                String timeBasedValue = String.valueOf(System.currentTimeMillis());
                String initialValue = String.valueOf(ThreadLocalRandom.current().nextLong(10000000000L, Long.MAX_VALUE))
                        + timeBasedValue.substring(timeBasedValue.length()-6);
                byte[] encodedBytes = Base64.getEncoder().encode(initialValue.getBytes(StandardCharsets.UTF_8));
                Collections.shuffle(Arrays.asList(encodedBytes));
                checksum = new String(encodedBytes);
                checksum=checksum.substring(5);

                checksum = String.format("%.6s", checksum);

            }
            catch (Exception e){
                logger.logToFile("Problem getting checksum. ", e);
            }

        }

        return checksum;
    }

    public void MoveAndRenameFile(String inputFilePath, OutputFileType fileType) throws IOException {
        String outputPath = GetOutputFilePath(inputFilePath, fileType);
        try {
            Files.move(Paths.get(inputFilePath), Paths.get(outputPath), StandardCopyOption.REPLACE_EXISTING);
            logger.logToFile("File moved from " + inputFilePath + "to " + outputPath);
        } catch (IOException e) {
            logger.logToFileAndOutput(e.toString());
        }
    }

    public String GetOutputFilePath(OutputFileType fileType) throws IOException{
        return GetOutputFilePath("", fileType);
    }

    public String GetOutputFilePath(String filename, OutputFileType fileType) throws IOException
    {
        String outputPath = "";
        String outputFileName = "";
        String inputFileName = "";
        String prefix = "";
        String suffix = "";
        if (VersionsInfo.EDITION_KEY == "DQS"){          // DQS
            suffix="_DQS";
            prefix="DQS_";
        }
        if(this.anonymizationType != AnonymizationParagraph.Andere){
            outputFileName = this.anonymizationType + "_" + this.hospitalId + "_" + this.dataYear;

            if(!this.packageName.equalsIgnoreCase("")) {
                inputFileName = this.packageName.replaceAll("§", "P").replace('.', '_');
            } else {
                inputFileName = outputFileName;
            }

            String DirectoryName = outputFileName + "_" + inputFileName + suffix;
            String mainDirectory = this.saveToDefaultPath ? FileUtilities.LOCAL_DIR_OUTPUT+ "//" + DirectoryName : this.workingPath + "//" + DirectoryName;
            switch (fileType) {
                case EncryptedPackage:
                    outputPath = mainDirectory + "//" + prefix + outputFileName + "_" + GenerateChecksumForFilename(outputFileName) +".zip.gpg";
                    break;
                case AnonymizedPackage:
                    outputPath = mainDirectory + "//Pseudonymisiert//" + outputFileName + ".zip";
                    break;
                case AnonymizedFiles:
                    outputPath = mainDirectory + "//Pseudonymisiert_temp_" + timeStamp;
                    Files.createDirectories(Paths.get(outputPath));
                    break;
                case MappingFile:
                    outputPath = mainDirectory + "//Mappingdatei//" + prefix + "Mappingdatei_" + this.hospitalId + "_" + this.dataYear + "_" + this.timeStamp + ".csv";
                    break;
                case OriginalFilesPackage:
                    outputPath = mainDirectory + "//Original//" + inputFileName + ".zip";
                    break;
                case CleanedUpPackage:
                    outputPath = mainDirectory + "//Bereinigt//" + outputFileName + ".zip";
                    break;
                default:
                    throw new IllegalArgumentException("Provided file type is not implemented");
            }
            Files.createDirectories(Paths.get(outputPath).getParent());
        } else {
            String outputFilename = "";
            if(!this.packageName.equalsIgnoreCase("")) {
                outputFilename = this.packageName;
            } else {
                outputFilename = filename;
            }
            String DirectoryName = outputFilename.replaceAll("§", "P").replace('.', '_');
            String mainDirectory = this.saveToDefaultPath ? FileUtilities.LOCAL_DIR_OUTPUT + "//" + DirectoryName : this.workingPath + "//" + DirectoryName;
            switch (fileType) {
                case EncryptedPackage:
                    outputPath = mainDirectory + "//" + outputFilename + ".zip.gpg";
                    break;
                case OriginalFilesPackage:
                    outputPath = mainDirectory + "//Original//" + outputFilename + ".zip";
                    break;
                default:
                    throw new IllegalArgumentException("Provided file type is not implemented");
            }
            Files.createDirectories(Paths.get(outputPath).getParent());
        }
        return outputPath;
    }

    /**
     * generates a check value of digits 0 to 9 whose digit sum is derived from the
     * major release and the digits contained in the filename
     * @return checksum
     */
    private String GenerateChecksumForFilename(String filename){
        try{
            String inputDigits = filename.replaceAll("\\D+","");
            String[] inputDigitArray = inputDigits.split("");
            if(inputDigitArray[0].equals("")) { inputDigitArray[0] = "0";}
            Integer inputDigitsSum = Integer.parseUnsignedInt(VersionsInfo.getMajorRelease().substring(2,4));
            for(String digit: inputDigitArray) {
                inputDigitsSum += Integer.decode(digit);
            }
            String timeBasedValue = String.valueOf(System.currentTimeMillis());
            String initialValue = timeBasedValue.substring(timeBasedValue.length()-10)
                                    + String.valueOf(ThreadLocalRandom.current().nextLong(10000000000L, Long.MAX_VALUE));
            String[] initialDigitArray = initialValue.split("");
            Collections.shuffle(Arrays.asList(initialDigitArray));

            StringBuilder checksum = new StringBuilder();
            Integer outputDigitsSum = 0;
            Integer digitCounter = 0;
            do {
                String digit = initialDigitArray[digitCounter];
                Integer number = Integer.decode(digit);
                if (inputDigitsSum < SMALL_SUM_BORDER && number>5) number /= 2;
                Integer outNumber = Math.min(number, inputDigitsSum - outputDigitsSum);

                checksum.append(outNumber.toString());

                outputDigitsSum += outNumber;
                digitCounter++;
            } while (inputDigitsSum > outputDigitsSum && digitCounter < initialDigitArray.length);

            List<String> checksumDigits = Arrays.asList(checksum.toString().split(""));
            Collections.shuffle(checksumDigits);
            StringBuilder shuffledChecksum = new StringBuilder();
            checksumDigits.stream().forEach(x -> shuffledChecksum.append(x));
            String output = shuffledChecksum.toString();
            logger.logToFile("CheckValue: "+output);

            return output;
        }
        catch (Exception e){
            logger.logToFileAndOutput("Error during checksum generation",e);
            throw e;
        }

    }

    public enum OutputFileType{
        EncryptedPackage,
        AnonymizedPackage,
        AnonymizedFiles,
        MappingFile,
        OriginalFilesPackage,
        LogFile,
        CleanedUpPackage;
    }
}
